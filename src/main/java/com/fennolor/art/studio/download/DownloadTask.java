/*
 * Reads the zip entry by entry, writes each file flat into the pack folder and collects the
 * written paths. A null result, from cancellation, an I/O error or a pack with no files, reaches
 * the listener as onFailure; a list of paths reaches onComplete.
 */
package com.fennolor.art.studio.download;

import com.fennolor.art.studio.task.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded pack (a zip file) into its folder and removes the package file. Its params
 * are the server address, the pack folder and the package file name. A cancelled or broken pack
 * keeps its package file, which marks the folder as not valid.
 */
public class DownloadTask extends BackgroundTask<String, Void, List<String>> {
    /**
     * Checked between entries; setCancelled swaps in a flag the caller keeps, and must run before
     * the task starts for it to take effect.
     */
    private AtomicBoolean cancelled = new AtomicBoolean();
    private DownloadTaskListener listener;

    public interface DownloadTaskListener {
        void onComplete(List<String> files);

        void onFailure();
    }

    public void setCancelled(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        // params[1] is the folder and params[2] is the zip file inside it.
        File folder = new File(params[1]);
        File pack = new File(folder, params[2]);
        List<String> files = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pack))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // A cancel stops before the next entry; files already written stay in the folder.
                if (cancelled.get()) {
                    return null;
                }
                // Keeps only the last part of the name, so a/b.png and c/b.png both land in
                // folder/b.png and the later one overwrites the earlier.
                File file = new File(folder, new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                copy(zip, file);
                files.add(file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // An empty pack counts as a failure, and so does a cancel raised after the last entry.
        if (files.isEmpty() || cancelled.get()) {
            return null;
        }
        // Only a complete unpack deletes the zip.
        pack.delete();
        return files;
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // ZipInputStream.read returns -1 at the end of the current entry, so this copies
            // exactly one entry and leaves the stream open for the next.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    protected void onPostExecute(List<String> files) {
        // With no listener, the result is dropped.
        if (listener == null) {
            return;
        }
        if (files == null) {
            listener.onFailure();
        } else {
            listener.onComplete(files);
        }
    }
}
