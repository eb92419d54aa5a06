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
        setCancelable(false);
    }

    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), listener);
    }
}
