package com.fennolor.art.studio.task;

import android.os.AsyncTask;

/** The app's base for work off the main thread, with its result delivered on the main thread. */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
