// Stand-in for the support library's FragmentTransaction, under the short names the app calls.
// Hands on to android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

public class o {
    private final FragmentTransaction transaction;

    o(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public o a(int containerViewId, i fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** remove */
    public o a(i fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** hide */
    public o b(i fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show */
    public o c(i fragment) {
        transaction.show(fragment);
        return this;
    }

    /** detach */
    public o e(i fragment) {
        transaction.detach(fragment);
        return this;
    }

    /** attach */
    public o f(i fragment) {
        transaction.attach(fragment);
        return this;
    }

    /** commit */
    public int c() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss */
    public int d() {
        return transaction.commitAllowingStateLoss();
    }
}
