// Stand-in for the SmartTabLayout utils-v4 library's FragmentPagerItem: a page title with the
// fragment class and the arguments that make the page.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.app.Fragment;

public class FragmentPagerItem {
    final CharSequence title;
    private final String className;
    private final Bundle args;

    private FragmentPagerItem(CharSequence title, String className, Bundle args) {
        this.title = title;
        this.className = className;
        this.args = args;
    }

    /**
     * Takes a framework android.app.Fragment here, whereas the library's utils-v4 version takes a
     * support-library Fragment.
     */
    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle args) {
        return new FragmentPagerItem(title, fragmentClass.getName(), args);
    }

    Fragment instantiate(Context context) {
        return Fragment.instantiate(context, className, args);
    }
}
