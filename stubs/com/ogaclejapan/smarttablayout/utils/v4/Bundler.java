// Stand-in for the SmartTabLayout utils-v4 library's Bundler: builds the arguments Bundle of a
// page.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.os.Bundle;

public class Bundler {
    private final Bundle bundle = new Bundle();

    public Bundler putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Bundler putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public Bundler putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundler putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public Bundle get() {
        return bundle;
    }
}
