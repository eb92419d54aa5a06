// Stand-in for the async HTTP library's FileAsyncHttpResponseHandler: receives a download into its
// file. The client calls it on the main thread.
package com.b.a.a;

import a.a.a.a.e_2;

import java.io.File;

public abstract class d_2 {
    final File file;

    public d_2(File file) {
        this.file = file;
    }

    /** onSuccess */
    public abstract void a(int statusCode, e_2[] headers, File response);

    /** onFailure */
    public abstract void a(int statusCode, e_2[] headers, Throwable throwable, File file);

    /** onProgress */
    public void a(long bytesWritten, long totalSize) {
    }
}
