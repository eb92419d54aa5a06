// Stand-in for the support library's DefaultItemAnimator under its short name.
package android.support.v7.widget;

public class ak extends DefaultItemAnimator {
}
