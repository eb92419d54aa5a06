// Stand-in for SmartTabLayout's FragmentPagerItem: a page title with the fragment class and the
// arguments that make the page.
package com.ogaclejapan.smarttablayout.a.a;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.i;

public class b_2 {
    final CharSequence title;
    private final String className;
    private final Bundle args;

    private b_2(CharSequence title, String className, Bundle args) {
        this.title = title;
        this.className = className;
        this.args = args;
    }

    /** of(title, fragmentClass, args) */
    public static b_2 a(CharSequence title, Class<? extends i> fragmentClass, Bundle args) {
        return new b_2(title, fragmentClass.getName(), args);
    }

    i instantiate(Context context) {
        return (i) android.app.Fragment.instantiate(context, className, args);
    }
}
