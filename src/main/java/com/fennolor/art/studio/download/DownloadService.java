package com.fennolor.art.studio.download;

import android.content.Context;

import com.b.a.a.a;
import com.b.a.a.d_2;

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
}
