/*
 * Drives the photo editor headlessly. main passes the command line through a system property into
 * a JUnit run of the single test. That test starts FrameEditorActivity on the picture, replays
 * each tap and settles after every one, then draws the screen to a PNG. The activities deque is
 * the shared state: settle pushes activities the app starts and pops finished ones, and top()
 * always means the one in front, which tap, screenshot and the saved-folder lookup act on.
 */
package com.fennolor.art.studio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the editor under Robolectric on a picture, performs the listed taps and writes a
 * screenshot. Arguments: PICTURE OUT.png [--files DIR] [TAP ...], where DIR is copied into the
 * app's files folder first (packs go in its s/ and f/ folders) and a TAP is a view id name,
 * optionally followed by :N for its N-th match and @F to tap at fraction F of its width (a slider
 * position), or name=TEXT to type TEXT into a text field; BACK presses back. Activities the app
 * starts are run too, and the pictures it saved are copied next to the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RunApp {
    private String[] arguments;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader, so the arguments travel as a property
        System.setProperty("runapp.args", String.join("\n", args));
        // The exit code is 0 only when the run succeeded; failure traces go to standard error.
        Result result = new JUnitCore().run(RunApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Index 0 is the picture and 1 the output file; everything after that is parsed below.
        arguments = System.getProperty("runapp.args").split("\n");
        List<String> taps = new ArrayList<>();
        for (int i = 2; i < arguments.length; i++) {
            // --files consumes the next argument as a folder, and the copy is made before the
            // activity starts.
            if (arguments[i].equals("--files")) {
                copy(Paths.get(arguments[++i]), RuntimeEnvironment.getApplication().getFilesDir().toPath());
            } else {
                taps.add(arguments[i]);
            }
        }
        // Granted up front, so that saving goes ahead without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", new File(arguments[0]).getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1280);
        // setup() takes the activity through create, start and resume; it becomes the bottom of
        // the deque, and settle never pops it.
        activities.push(Robolectric.buildActivity(FrameEditorActivity.class, intent).setup());
        settle();
        for (String tap : taps) {
            System.out.println("tap " + tap);
            if (tap.equals("BACK")) {
                top().onBackPressed();
            } else {
                tap(tap);
            }
            settle();
        }
        File out = new File(arguments[1]).getAbsoluteFile();
        screenshot(out);
        // listFiles gives null when the folder does not exist, and the loop condition treats that
        // as nothing saved.
        File[] saved = new File(Environment.getExternalStorageDirectory(),
                top().getString(R.string.directory)).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            File copy = new File(out.getParentFile(), "saved-" + saved[i].getName());
            Files.copy(saved[i].toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("saved picture copied to " + copy);
        }
    }

    private Activity top() {
        return activities.peek().get();
    }

    private void tap(String tap) {
        String spec = tap.replaceFirst("^android:", "");
        String name = spec.replaceAll("[:@=].*", "");
        int index = spec.contains(":") ? Integer.parseInt(spec.replaceAll(".*:|@.*", "")) : 0;
        Float fraction = spec.contains("@") ? Float.valueOf(spec.replaceAll(".*@", "")) : null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the tap instead of the activity beneath it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView();
        int id = top().getResources().getIdentifier(name, "id",
                tap.startsWith("android:") ? "android" : top().getPackageName());
        List<View> matches = new ArrayList<>();
        find(root, id, matches);
        // Only shown matches count, so an index past them fails with the tap in the message.
        if (index >= matches.size()) {
            throw new IllegalArgumentException("no view " + tap + " on screen");
        }
        View view = matches.get(index);
        if (spec.contains("=")) {
            ((android.widget.TextView) view).setText(spec.substring(spec.indexOf('=') + 1));
            return;
        }
        // a draw lets scroll animations finish; then the view is scrolled into sight, as a user would
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, matching root as the window's decor view; the fraction picks a point
        // across the width, and y is always the vertical middle.
        float x = at[0] + view.getWidth() * (fraction == null ? 0.5f : fraction);
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, read as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Pre-order walk, so the N in name:N counts matches in layout order; views that are not shown
     * are skipped but still searched into.
     */
    private static void find(View view, int id, List<View> matches) {
        if (view.getId() == id && view.isShown()) {
            matches.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), id, matches);
            }
        }
    }

    /** Runs posted work and background tasks, follows started and finished activities. */
    private void settle() throws Exception {
        // Thirty rounds of 200 ms looper time, each with a short real sleep for background
        // threads. Each round handles at most one start or one finish, so a chain of activities
        // needs one round per step.
        for (int round = 0; round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
            Intent started = shadowOf(top()).getNextStartedActivity();
            // An intent that names no component gives no class to build, so it is only logged.
            if (started != null && started.getComponent() == null) {
                System.out.println("started " + started);
            } else if (started != null) {
                System.out.println("started " + started.getComponent().getShortClassName());
                activities.push(Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
            } else if (top().isFinishing() && activities.size() > 1) {
                Activity finished = activities.pop().pause().stop().destroy().get();
                // Delivers the finished activity's result code and data to the activity below it,
                // which is then resumed.
                shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                activities.peek().resume();
            }
        }
        // Only the latest toast of the whole settle is printed; reset keeps it from being printed
        // again by the next settle.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A dialog window is drawn centred over the activity: a 480 by 300 dialog on a 540 by
            // 960 screen is drawn at 30, 330.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getAbsolutePath() + " of " + top().getLocalClassName());
    }

    private static void copy(Path from, Path to) throws Exception {
        // Files.walk lists a folder before its contents, so target folders exist before their
        // files are copied; from itself maps onto to.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // There is no replace option, so a file already present at the target stops
                    // the run with an exception.
                    Files.copy(file, target);
                }
            }
        }
    }
}
