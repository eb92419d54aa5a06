// Stand-in for the support library's FragmentManager, under the short names the app calls.
// Hands on to android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class n {
    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentByTag */
    public i a(String tag) {
        return (i) manager.findFragmentByTag(tag);
    }

    /** beginTransaction */
    public o a() {
        return new o(manager.beginTransaction());
    }
}
