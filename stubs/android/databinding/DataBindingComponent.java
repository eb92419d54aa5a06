// Stand-in for data binding's DataBindingComponent (which the data binding compiler generates for an
// app); the app passes none.
package android.databinding;

public interface DataBindingComponent {
}
