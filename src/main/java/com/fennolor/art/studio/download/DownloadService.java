package com.fennolor.art.studio.download;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import a.a.a.a.e_2;

import com.b.a.a.a;
import com.b.a.a.d_2;

import java.io.File;

/** Downloads files over HTTP; each request belongs to the context that started it. */
public class DownloadService {
    private static final a client = new a();

    /** Downloads url (with the query params, when given) into the handler's file. */
    public static void startDownload(Context context, String url, String params, d_2 handler) {
        client.a(context, params == null ? url : url + "?" + params, handler);
    }

    public static void cancelDownload(Context context) {
        client.a(context, true);
    }

    /** Shows the image at url in the view, once it has been fetched into the cache. */
    public static void showImage(final ImageView view, String url) {
        File file = new File(view.getContext().getCacheDir(), Integer.toHexString(url.hashCode()) + ".img");
        if (file.length() > 0) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        startDownload(view.getContext(), url, null, new d_2(file) {
            @Override
            public void a(int statusCode, e_2[] headers, File response) {
                view.setImageBitmap(BitmapFactory.decodeFile(response.getAbsolutePath()));
            }

            @Override
            public void a(int statusCode, e_2[] headers, Throwable throwable, File file) {
                file.delete();
            }
        });
    }
}
