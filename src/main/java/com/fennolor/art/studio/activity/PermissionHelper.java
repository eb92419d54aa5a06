/*
 * Gates the editor's save on the write-storage permission. requestSave either starts the save task
 * at once or stores the action in a static field and asks the system. The activity must pass its
 * permission result to handleResult, which replays the stored action only when the first result is
 * a grant.
 */
package com.fennolor.art.studio.activity;

import android.Manifest;
import android.content.pm.PackageManager;

/**
 * Asks for the storage permission before the editor saves. With it granted the save starts at
 * once; when a rationale is due the editor explains first, and the request proceeds from there.
 */
public class PermissionHelper {
    private static final int REQUEST_SAVE = 357;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * This is static and so shared by every activity instance, and a second requestSave before the
     * result arrives overwrites the first action.
     */
    private static int pendingAction;

    public static void requestSave(final FrameEditorActivity activity, int action) {
        if (activity.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.startSaveTask(action);
            return;
        }
        pendingAction = action;
        if (activity.shouldShowRequestPermissionRationale(PERMISSIONS[0])) {
            activity.showPermissionDialog(new permissions.dispatcher.PermissionRequest() {
                @Override
                public void proceed() {
                    activity.requestPermissions(PERMISSIONS, REQUEST_SAVE);
                }

                // Declining the rationale leaves pendingAction set but starts nothing.
                @Override
                public void cancel() {
                }
            });
        } else {
            activity.requestPermissions(PERMISSIONS, REQUEST_SAVE);
        }
    }

    public static void handleResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as a denial and
        // nothing runs.
        if (requestCode == REQUEST_SAVE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.startSaveTask(pendingAction);
        }
    }
}
