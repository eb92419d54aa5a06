/*
 * Sends GET requests through one shared asynchronous client and tags each with its context, so
 * cancelDownload can drop every request of that context. showImage adds a small file cache in the
 * app's cache folder on top of this.
 */
package com.fennolor.art.studio.download;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

/** Downloads files over HTTP; each request belongs to the context that started it. */
public class DownloadService {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /** Downloads url (with the query params, when given) into the handler's file. */
    public static void startDownload(Context context, String url, String params, FileAsyncHttpResponseHandler handler) {
        // params are appended after ? exactly as given, so they must already be encoded: url with
        // "id=3" becomes url?id=3.
        client.get(context, params == null ? url : url + "?" + params, handler);
    }

    public static void cancelDownload(Context context) {
        // true lets requests that are already running be interrupted.
        client.cancelRequests(context, true);
    }

    /** Shows the image at url in the view, once it has been fetched into the cache. */
    public static void showImage(final ImageView view, String url) {
        // The cache file is named after the url's hash code in hex: a hash of 255 gives ff.img.
        File file = new File(view.getContext().getCacheDir(), Integer.toHexString(url.hashCode()) + ".img");
        // An empty or missing file counts as not cached.
        if (file.length() > 0) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        startDownload(view.getContext(), url, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                view.setImageBitmap(BitmapFactory.decodeFile(response.getAbsolutePath()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deleting a partial file keeps the length check from showing a broken image on
                // the next call.
                file.delete();
            }
        });
    }
}
