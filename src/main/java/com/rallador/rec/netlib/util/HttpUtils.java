/*
 * Each public method hands one Runnable to the pool and returns at once. post, get, downLoadImage
 * and uploadImage build a Task whose call() yields one string, while downloadFile reports integer
 * progress itself. Inside the pool, every request passes through open for timeouts and response
 * for the status check, then through readString or save, both of which move bytes with copy. The
 * two abstract callback classes are the only output: nothing is returned to the caller.
 */
package com.rallador.rec.netlib.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of RecHttpApi. Requests run on this class's own threads, so any thread may start
 * them; callbacks always arrive on the main thread. A status other than 200 or an I/O error goes
 * to onError.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * 15000 ms for both the connect and read timeouts; a read fails after 15 s without data, not
     * after 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * A cached pool creates threads on demand and reuses idle ones, with no upper bound, so
     * concurrent requests each get their own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** POST with a form-urlencoded body. */
    public void post(final String url, final Map<String, Object> params, HttpCallback callback) {
        executor.execute(new Task(callback) {
            @Override
            String call() throws IOException {
                // The method and header are set before send, because HttpURLConnection rejects
                // such changes once the output stream is open.
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Example: {a=1, b=x y} is sent as a=1&b=x+y, in the map's iteration order.
                send(conn, encode(params).getBytes("UTF-8"));
                return readString(conn);
            }
        });
    }

    /** GET with params (may be null) in the query string. */
    public void get(final String url, final Map<String, Object> params, HttpCallback callback) {
        executor.execute(new Task(callback) {
            @Override
            String call() throws IOException {
                String query = encode(params);
                // Joins with '&' when url already has a query, otherwise with '?'; e.g. "/s?x=1"
                // with {q=2} becomes "/s?x=1&q=2", and an empty query leaves url as is.
                String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
                return readString(open(fullUrl));
            }
        });
    }

    /** Saves the body to target; onSuccess gets the file path. A failed download leaves no file. */
    public void downLoadImage(final String url, final File target, HttpCallback callback) {
        executor.execute(new Task(callback) {
            @Override
            String call() throws IOException {
                try {
                    // save writes straight into target, so without the delete, a failure halfway
                    // would leave a truncated file; the delete also runs when the status check
                    // fails.
                    save(open(url), target, null);
                } catch (IOException e) {
                    target.delete();
                    throw e;
                }
                return target.getAbsolutePath();
            }
        });
    }

    /** POST multipart/form-data with params as text fields and file as the part "file" named imageName. */
    public void uploadImage(final String url, final Map<String, Object> params, final String imageName,
            final File file, HttpCallback callback) {
        executor.execute(new Task(callback) {
            @Override
            String call() throws IOException {
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                // The whole body, file included, is buffered in memory so that send can declare a
                // fixed length; a large file costs that much heap.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                StringBuilder fields = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        // Each field becomes its own part: a boundary line, a Content-Disposition
                        // header, a blank line, then the value. A null value is sent as empty
                        // text.
                        fields.append("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"").append(e.getKey())
                                .append("\"\r\n\r\n")
                                .append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
                    }
                }
                fields.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append(imageName).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                body.write(fields.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, body, 0, null);
                } finally {
                    in.close();
                }
                body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                send(conn, body.toByteArray());
                return readString(conn);
            }
        });
    }

    /**
     * Saves the body to saveFile. onSuccess gets the percentage done each time it grows, and 100
     * exactly once, after the file is complete.
     */
    public void downloadFile(final String url, final File saveFile, final DownLoadFileCallback callback) {
        // A plain Runnable rather than a Task, because this callback takes percentages rather than
        // a string.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    save(open(url), saveFile, callback);
                    // The main Handler runs posts in order, and this one comes after every
                    // progress post from copy, so 100 is always the last value.
                    postProgress(callback, 100);
                } catch (Exception e) {
                    // Also runs for a non-200 status; the delete then removes any file already at
                    // saveFile.
                    saveFile.delete();
                    final String msg = e.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(msg);
                        }
                    });
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static void send(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /** The response stream, or an IOException for any status other than 200. */
    private static InputStream response(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not gone out yet, which is how a GET is
        // actually performed.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn.getInputStream();
    }

    private String readString(HttpURLConnection conn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = response(conn);
        try {
            copy(in, out, 0, null);
        } finally {
            in.close();
        }
        // Decodes as UTF-8 whatever charset the Content-Type header names.
        return out.toString("UTF-8");
    }

    private void save(HttpURLConnection conn, File target, DownLoadFileCallback progress) throws IOException {
        InputStream in = response(conn);
        try {
            // The file is opened only after response() has accepted the status, so save itself
            // never creates a file for a failed request.
            OutputStream out = new FileOutputStream(target);
            try {
                // getContentLength returns -1 when the length is unknown, e.g. for a chunked
                // response, and that turns progress reporting off in copy.
                copy(in, out, conn.getContentLength(), progress);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies in to out. With a progress callback and a known total, it reports each new
     * percentage below 100.
     */
    private void copy(InputStream in, OutputStream out, long total, DownLoadFileCallback progress)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (progress != null && total > 0) {
                // Whole percent of bytes so far: 4096 of 10000 gives 40. done is a long, so done *
                // 100 does not overflow on large files.
                int percent = (int) (done * 100 / total);
                // Only rises below 100 are posted, so each percentage appears at most once and 100
                // is left to downloadFile; a read that jumps from 95 to 100 posts nothing.
                if (percent > lastPercent && percent < 100) {
                    lastPercent = percent;
                    postProgress(progress, percent);
                }
            }
        }
    }

    private void postProgress(final DownLoadFileCallback callback, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(percent);
            }
        });
    }

    /**
     * Returns an empty string for null or empty params. Keys and values are URL-encoded, and null
     * values become empty, so {k=null} gives "k=".
     */
    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()),
                                "UTF-8"));
            }
        }
        return builder.toString();
    }

    /** Runs call() and posts its result, or the exception, to the callback on the main thread. */
    private abstract class Task implements Runnable {
        private final HttpCallback callback;

        Task(HttpCallback callback) {
            this.callback = callback;
        }

        abstract String call() throws IOException;

        @Override
        public void run() {
            // Catches Exception, not just IOException, so runtime exceptions thrown by call() also
            // reach onError.
            try {
                final String data = call();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            } catch (Exception e) {
                final String msg = e.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(msg);
                    }
                });
            }
        }
    }

    /**
     * Only onSuccess must be implemented; the default onError just logs a warning under TAG, so
     * unless it is overridden, failures show up only in the log.
     */
    public static abstract class HttpCallback {
        public abstract void onSuccess(String data);

        public void onError(String msg) {
            Log.w(TAG, "request failed: " + msg);
        }
    }

    /**
     * The same shape for downloads: onSuccess receives percentages, and onError defaults to a log
     * line.
     */
    public static abstract class DownLoadFileCallback {
        /** total is the percentage done, 0..100. */
        public abstract void onSuccess(int total);

        public void onError(String msg) {
            Log.w(TAG, "download failed: " + msg);
        }
    }
}
