// Stand-in for the support library's FragmentActivity, under the short names the app calls.
// Hands on to android.app.Activity and its fragment manager.
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {
    private n fragments;

    /** getSupportFragmentManager */
    public n f() {
        if (fragments == null) {
            fragments = new n(getFragmentManager());
        }
        return fragments;
    }
}
