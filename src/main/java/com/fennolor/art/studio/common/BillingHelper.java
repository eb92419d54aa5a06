/*
 * Gives one fixed answer for the premium check, whatever context is passed, and does no billing
 * lookup.
 */
package com.fennolor.art.studio.common;

import android.content.Context;

/**
 * Whether the user bought the ad-free version. Billing is not available here, so the answer is
 * always unpaid.
 */
public class BillingHelper {
    public static boolean isPremium(Context context) {
        return false;
    }
}
