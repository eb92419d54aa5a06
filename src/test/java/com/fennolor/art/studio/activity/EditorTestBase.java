/*
 * Runs the photo editor activity under Robolectric and drives it the way a user would. photo() and
 * write() put a test image in the app cache, intent() points the editor at that image, and start()
 * launches the editor. The instance drivers and press() act on views and then call settle().
 * settle() runs posted main-thread work and waits for the AsyncTask pool to go quiet, so each
 * assertion sees the editor's finished work. start() sets controller and activity, and subclasses
 * read both, so start() must come before any instance driver.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cas.snappy.photo.crown.editor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Starts the editor on a photo whose left half is red and right half blue, and drives it. */
abstract class EditorTestBase {
    static final int RED = Color.RED;
    static final int BLUE = Color.BLUE;
    ActivityController<FrameEditorActivity> controller;
    FrameEditorActivity activity;

    /**
     * Each call writes to the same cache path, photo.jpg, so a later call overwrites the earlier
     * file. For width 200 the blue rectangle covers x 100 to 200 and red stays in x 0 to 100. The
     * file is a JPEG, so colours read back are only near RED and BLUE.
     */
    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        Paint blue = new Paint();
        blue.setColor(BLUE);
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
        return write(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
    }

    /**
     * The extension picks the format: a name ending in ".png" gives a PNG, which keeps transparent
     * pixels, and any other name gives a JPEG at quality 95. The result of mkdirs() is ignored, so
     * a folder that can't be made shows up as an exception when the stream opens. The same file is
     * returned so calls can be chained.
     */
    static File write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    95, out);
        }
        return file;
    }

    static Intent intent(File photo, int maxSize) {
        return new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", maxSize);
    }

    /** Starts the editor; its shop catalog is asked of a port where no server listens. */
    void start(Intent intent) throws Exception {
        // Binding to port 0 makes the system pick a free port. The try block closes the socket
        // before the editor starts, so nothing listens on that port and catalog requests fail to
        // connect. commit() writes the preference before the activity is built and reads it.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            RuntimeEnvironment.getApplication().getSharedPreferences("server", 0).edit()
                    .putString("base_url", "http://localhost:" + closed.getLocalPort() + "/").commit();
        }
        // setup() takes the activity through create, start, resume and visible. settle() then lets
        // work started during that sequence finish before the test looks at anything.
        controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * The item must already be bound on screen. For a position that isn't laid out, the holder
     * lookup returns null and the click throws.
     */
    void clickItem(int listId, int position) throws Exception {
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * The method is static because it only needs the dialog. button is a DialogInterface constant
     * such as BUTTON_POSITIVE.
     */
    static void press(android.app.AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        settle();
    }

    /** Taps a slider at a fraction of its width, as a finger would. */
    void slide(int seekBarId, float fraction) throws Exception {
        // Only a down event and an up event are sent, at the same point. For a bar 300 wide and a
        // fraction of 0.5, both events land at x 150, halfway down the bar.
        View bar = activity.findViewById(seekBarId);
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f));
        settle();
    }

    /** A touch event with one pointer per (x, y) pair. */
    static MotionEvent event(int action, float... xy) {
        // Coordinates are read in pairs, so an odd trailing value is ignored. Pointer ids run from
        // 0 to count-1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time and the event time are both now. The remaining arguments set meta state,
        // button state, precision 1 by 1, device, edge flags, source and flags to their plain
        // defaults.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The pictures the editor saved. */
    static File[] saved() {
        // listFiles() returns null when the folder doesn't exist yet, for example before anything
        // has been saved. An empty array is returned in that case so callers can count or loop
        // without a null check.
        File[] files = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.directory)).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Runs posted work until no background task is left. */
    static void settle() throws Exception {
        // Each round moves the main looper's clock on by 100 ms, which runs the work that has come
        // due. It then sleeps 20 ms so pool threads can progress. A round counts as quiet only
        // when no pool thread is active and the queue is empty, and any busy round resets the
        // count to 0. The loop ends after three quiet rounds in a row, so each call advances the
        // clock by at least 300 ms. There is no time limit: a task that never finishes keeps the
        // loop running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }
}
