/*
 * A horizontal progress dialog whose range is fixed at 0 to 100, so callers pass percentages, and
 * which only its negative button can close.
 */
package com.fennolor.art.studio.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The progress of a pack download, in percent, with a cancel button. */
public class DownloadProgressDialog extends ProgressDialog {
    public DownloadProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        // Back and taps outside the dialog do not close it.
        setCancelable(false);
        // A message given before show() makes the dialog build its message view, which the
        // download's "x / y MB" text is later set into.
        setMessage("");
    }

    /**
     * Overloads Dialog's setOnCancelListener by parameter type; it sets the Cancel button's click
     * listener, not the dialog's cancel listener.
     */
    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), listener);
    }
}
