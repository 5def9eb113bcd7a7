/*
 * Stand-in for xUtils' HttpUtils (xUtils is not served by any registry): plain requests and file
 * downloads over HttpURLConnection on worker threads, reporting to a RequestCallBack on the main
 * thread. A download with autoResume continues a partial file with a Range request.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        final Handle<String> handle = new Handle<String>(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(handle, in, out, 0, 0);
                    handle.success(new String(out.toByteArray(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    handle.failure(e);
                }
            }
        });
        return handle;
    }

    /**
     * In this stub the autoRename argument is ignored and the file always stays at target; xUtils'
     * HttpUtils, when autoRename is true, renames the finished download to the file name taken
     * from the response.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        final Handle<File> handle = new Handle<File>(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    handle.started();
                    file.getParentFile().mkdirs();
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (have > 0) {
                        connection.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    if (connection.getResponseCode() >= 400) {
                        throw new HttpException("HTTP " + connection.getResponseCode());
                    }
                    boolean partial = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    long start = partial ? have : 0;
                    long total = start + connection.getContentLength();
                    OutputStream out = new FileOutputStream(file, partial);
                    try {
                        copy(handle, connection.getInputStream(), out, start, total);
                    } finally {
                        out.close();
                    }
                    handle.success(file);
                } catch (Exception e) {
                    handle.failure(e);
                }
            }
        });
        return handle;
    }

    private static void copy(Handle<?> handle, InputStream in, OutputStream out, long current, long total) throws Exception {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (handle.isCancelled()) {
                    throw new InterruptedException("cancelled");
                }
                out.write(buffer, 0, n);
                current += n;
                handle.loading(total, current);
            }
        } finally {
            in.close();
        }
    }

    /** A handler that posts its callbacks to the main thread. */
    private static class Handle<T> extends HttpHandler<T> {

        Handle(RequestCallBack<T> callBack) {
            super(callBack);
        }

        void started() {
            setState(State.STARTED);
            post(new Runnable() {
                public void run() {
                    getRequestCallBack().onStart();
                }
            });
        }

        void loading(final long total, final long current) {
            setState(State.LOADING);
            post(new Runnable() {
                public void run() {
                    getRequestCallBack().onLoading(total, current, false);
                }
            });
        }

        void success(final T result) {
            setState(State.SUCCESS);
            post(new Runnable() {
                public void run() {
                    getRequestCallBack().onSuccess(new ResponseInfo<T>(result));
                }
            });
        }

        void failure(final Exception e) {
            if (isCancelled()) {
                post(new Runnable() {
                    public void run() {
                        getRequestCallBack().onCancelled();
                    }
                });
                return;
            }
            setState(State.FAILURE);
            post(new Runnable() {
                public void run() {
                    getRequestCallBack().onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), String.valueOf(e.getMessage()));
                }
            });
        }

        private void post(Runnable runnable) {
            if (getRequestCallBack() != null) {
                MAIN.post(runnable);
            }
        }
    }
}
