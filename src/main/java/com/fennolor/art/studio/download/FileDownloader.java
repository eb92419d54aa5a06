/*
 * Downloads a package file and its thumbnail through DownloadService while a progress dialog shows
 * the package's percentage and byte counts. Once the package file is written, a DownloadTask runs
 * on its folder, and the task's result decides whether the caller's DownloadCallback gets
 * onSuccess with a list or onError. One AtomicBoolean is shared by the dialog's cancel button and
 * the DownloadTask. A user cancel therefore both stops the HTTP download and marks the task as
 * cancelled. The thumbnail download runs alongside and its result is ignored.
 */
package com.fennolor.art.studio.download;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cas.snappy.photo.crown.editor.R;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.fennolor.art.studio.config.ServerConfig;
import com.fennolor.art.studio.helper.DownloadProgressDialog;
import com.fennolor.art.studio.model.FileNameHelper;
import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader {
    /**
     * Used for the package file path and the completion toast; the per-call ctx is used for the
     * dialog, the downloads and the failure toasts.
     */
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    public void download(final Context ctx, String thumbnailUrl, final String packageUrl, final String packageName, final String fileName,
            final DownloadCallback callback, boolean frame) {
        // true picks the "/f/" storage folder, false picks "/s/"; the same folder holds both the
        // thumbnail and the package.
        final boolean isFrame = frame;
        final String folder = isFrame ? "/f/" : "/s/";
        // get package path
        final File packageFile = AppUtils.getStorageFile(fileName + ".io", this.context, folder + fileName,
                        "");
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        // Without a usable package location the method returns before showing a dialog, and the
        // callback gets neither result.
        if (packageFile == null || !packageFile.getParentFile().isDirectory()) {
            return;
        }
        final File thumbnailFile = AppUtils.getStorageFile(FileNameHelper.thumbnailName(fileName), ctx, folder, "");

		// progress dialog
        final DownloadProgressDialog dialog = new DownloadProgressDialog(ctx);
        dialog.setTitle(packageName);
        dialog.setProgress(0);
        dialog.setOnCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first cancel stops the download service; the flag then stays true, and
                // the DownloadTask reads it.
                if (!cancelled.get()) {
                    // cancel downloading package
                    DownloadService.cancelDownload(ctx);
                }
                cancelled.set(true);
            }
        });
        dialog.show();

		// download thumbnail file
        DownloadService.startDownload(ctx, thumbnailUrl, null, new FileAsyncHttpResponseHandler(thumbnailFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // do nothing
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// do nothing
            }
        });

		// download package
        DownloadService.startDownload(ctx, packageUrl, null, new FileAsyncHttpResponseHandler(packageFile) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // A percentage is set only when the server reports a size: 512 of 2048 bytes gives
                // 25. With a size of zero or less, only the text message changes.
                if (totalSize > 0) {
                    dialog.setProgress((int) (100.0F * bytesWritten / totalSize));
                }
                String progress = AppUtils.formatProgress(bytesWritten, totalSize);
                dialog.setMessage(progress);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
				// download package file successfully

                // get package folder path
                String path = response.getAbsolutePath();
                // Keeps the folder with its trailing separator, e.g. "/a/s/name/pkg.io" becomes
                // "/a/s/name/".
                String packagePath = path.substring(0, path.lastIndexOf(File.separator) + 1);

                DownloadTask task = new DownloadTask();
                task.setCancelled(cancelled);
                task.setListener(new DownloadTask.DownloadTaskListener() {
                    @Override
                    public void onComplete(List<String> list) {
                        // notify caller
                        if (callback != null) {
                            // A null list from the task counts as an error; the dialog is
                            // dismissed in either case, even with no callback.
                            if (list == null) {
                                callback.onError();
                            } else {
                                if (context != null) {
                                    Toast.makeText(context, context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                                }
                                callback.onSuccess(list);
                            }
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        // notify caller
                        if (callback != null) {
                            callback.onError();
                        }
                        // On a user cancel, the thumbnail is moved into the package folder and no
                        // failure toast is shown.
                        if (cancelled.get()) {
                            // download has been cancelled by user
                            // move thumbnail into the package folder
                            AppUtils.moveFile(thumbnailFile, packagePath);
                        } else if (ctx != null) {
                            Toast.makeText(ctx, R.string.download_failure, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                // Arguments are the server base URL, the package folder and the package file name.
                task.execute(ServerConfig.getInstance().getBaseUrl(ctx), packagePath, fileName + ".io");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // download failed
                if (callback != null) {
                    callback.onError();
                }
                if (ctx != null) {
                    Toast.makeText(ctx, R.string.download_failure, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

            // A cancelled download leaves what it had written; the partial package file goes.
            @Override
            public void onCancel() {
                deleteTargetFile();
            }
        });
    }

    public interface DownloadCallback {
        void onError();

        void onSuccess(List<String> list);
    }
}
