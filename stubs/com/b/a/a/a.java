// Stand-in for the async HTTP library's AsyncHttpClient: an HTTP GET on a background thread that
// writes the body into the handler's file and reports progress, success or failure on the main
// thread. A cancelled request stops, removes its partial file and reports nothing.
package com.b.a.a;

import a.a.a.a.e_2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class a {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Context, List<AtomicBoolean>> requests = new WeakHashMap<>();

    /** get(context, url, handler) */
    public void a(Context context, final String url, final d_2 handler) {
        final AtomicBoolean cancelled = new AtomicBoolean();
        synchronized (requests) {
            List<AtomicBoolean> list = requests.get(context);
            if (list == null) {
                list = new ArrayList<>();
                requests.put(context, list);
            }
            list.add(cancelled);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, handler, cancelled);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** cancelRequests(context, mayInterruptIfRunning) */
    public void a(Context context, boolean mayInterruptIfRunning) {
        synchronized (requests) {
            List<AtomicBoolean> list = requests.remove(context);
            if (list != null) {
                for (AtomicBoolean cancelled : list) {
                    cancelled.set(true);
                }
            }
        }
    }

    private void download(String url, final d_2 handler, final AtomicBoolean cancelled) {
        int status = 0;
        e_2[] headers = new e_2[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            status = connection.getResponseCode();
            List<e_2> list = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        list.add(new e_2(header.getKey(), value));
                    }
                }
            }
            headers = list.toArray(headers);
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            final long total = connection.getContentLengthLong();
            long written = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(handler.file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled.get()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    written += n;
                    final long done = written;
                    post(cancelled, new Runnable() {
                        @Override
                        public void run() {
                            handler.a(done, total);
                        }
                    });
                }
            }
            if (cancelled.get()) {
                handler.file.delete();
                return;
            }
            final int code = status;
            final e_2[] received = headers;
            post(cancelled, new Runnable() {
                @Override
                public void run() {
                    handler.a(code, received, handler.file);
                }
            });
        } catch (final IOException e) {
            final int code = status;
            final e_2[] received = headers;
            post(cancelled, new Runnable() {
                @Override
                public void run() {
                    handler.a(code, received, e, handler.file);
                }
            });
        }
    }

    private void post(final AtomicBoolean cancelled, final Runnable call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get()) {
                    call.run();
                }
            }
        });
    }
}
