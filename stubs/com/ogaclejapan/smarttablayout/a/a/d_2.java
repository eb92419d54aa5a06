// Stand-in for SmartTabLayout's FragmentPagerItems: the list of pages of a pager.
package com.ogaclejapan.smarttablayout.a.a;

import android.content.Context;

import java.util.ArrayList;

public class d_2 extends ArrayList<b_2> {
    final Context context;

    public d_2(Context context) {
        this.context = context;
    }
}
