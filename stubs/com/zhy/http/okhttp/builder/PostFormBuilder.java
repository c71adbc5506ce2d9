// Stand-in for the okhttp-utils library, which no registry serves: only what the app calls, handed on to the real okhttp3.
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Builds a multipart form POST. */
public class PostFormBuilder {
    /**
     * Every request is multipart here; okhttp-utils sends a url-encoded form when no file has been
     * added.
     */
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private String url;

    public PostFormBuilder addFile(String name, String filename, File file) {
        // The file part is always typed application/octet-stream in this stub, whereas
        // okhttp-utils guesses the type from the file name.
        body.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        body.addFormDataPart(key, value);
        return this;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
    }

    /** Sends the built request asynchronously and reports to a Callback, on the main thread but for parseNetworkResponse. */
    public static class RequestCall {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(final Callback<T> callback) {
            OkHttpUtils.CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendError(callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code: " + response.code());
                        }
                        final T result = callback.parseNetworkResponse(response, 0);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        sendError(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void sendError(final Callback<?> callback, final Call call, final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, 0);
                }
            });
        }
    }
}
