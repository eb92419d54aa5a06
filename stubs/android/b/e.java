// Stand-in for the data binding library's DataBindingComponent.
package android.b;

public interface e {
}
