/*
 * Builds paths under the app's private files folder and offers small helpers for files, media
 * scans, sizes and URIs. Every path helper goes through root, which also stores the application
 * context that scanMedia needs, so scanMedia works only after some path helper has run. Pack
 * folders are judged ready by isValid and removed by deleteRecursive.
 */
package com.fennolor.art.studio.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.Locale;

/** Files of the app: the packs under its storage folder ("/s/" stickers, "/f/" frames). */
public class AppUtils {
    private static Context appContext;

    private static File root(Context context) {
        // A side effect kept for scanMedia, which takes no context parameter.
        appContext = context.getApplicationContext();
        return context.getFilesDir();
    }

    /** The folder root/folder/name, made when missing. */
    public static File getStorageDir(Context context, String folder, String name) {
        // folder and name are joined as text, so "/s/" and "hearts" give files/s/hearts, and an
        // empty name gives files/s itself; an existing folder is left as it is.
        File dir = new File(root(context), folder + name);
        dir.mkdirs();
        return dir;
    }

    /** The file fileName inside getStorageDir(folder, name). */
    public static File getStorageFile(String fileName, Context context, String folder, String name) {
        return new File(getStorageDir(context, folder, name), fileName);
    }

    /** The file root/folder/name; made, with its folders, only when create is true. */
    public static File createFile(Context context, String folder, String name, boolean create) {
        File file = new File(new File(root(context), folder), name);
        if (create) {
            // createNewFile leaves an existing file untouched. On an IOException the stack trace
            // is printed and the file is still returned, even though it may not exist.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /** A pack folder is valid once its package file has been unpacked and removed (not empty). */
    public static boolean isValid(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read.
        if (files == null || files.length == 0) {
            return false;
        }
        for (File file : files) {
            // A ".io" file still present means the package file has not been removed yet.
            if (file.getName().endsWith(".io")) {
                return false;
            }
        }
        return true;
    }

    public static void deleteRecursive(String path) {
        File file = new File(path);
        // Children are deleted first because a folder must be empty before delete succeeds; a
        // plain file has null children and is deleted at once.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    public static boolean isImageFile(String name) {
        // Locale.US keeps the lowercasing independent of the device language, so "PHOTO.JPG"
        // matches everywhere.
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".webp");
    }

    /** For example 524288 of 2097152 bytes gives "0.5 / 2.0 MB". */
    public static String formatProgress(long written, long total) {
        if (total <= 0) {
            // 1048576 is 2^20 bytes per MB. With an unknown total (0 or less), only the written
            // amount shows; for example, 3145728 gives "3.0 MB".
            return String.format(Locale.US, "%.1f MB", written / 1048576.0);
        }
        return String.format(Locale.US, "%.1f / %.1f MB", written / 1048576.0, total / 1048576.0);
    }

    /** Moves the file into the folder at folderPath. */
    public static boolean moveFile(File file, String folderPath) {
        // renameTo returns false when the move fails, for example across file systems, and the
        // file then stays where it was.
        return file.renameTo(new File(folderPath, file.getName()));
    }

    /** Tells the media store that the file or folder was added, changed or removed. */
    public static void scanMedia(File file) {
        MediaScannerConnection.scanFile(appContext, new String[] {file.getAbsolutePath()}, null, null);
    }

    public static int dpToPx(Context context, int dp) {
        // At density 1.5, 3 dp becomes 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The address under which other apps can read the file: from Android N a content URI of the
     * app's file provider, or a file URI when forceFileScheme is true.
     */
    public static Uri getFileUri(Context context, File file, boolean forceFileScheme) {
        // Before Android N a file URI is used. From N on, the authority is the package name plus
        // ".fileprovider", which has to match the provider the app declares.
        if (forceFileScheme || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return android.support.v4.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }
}
