/*
 * Sends GET, form POST and multipart image upload requests through one shared OkHttp client, and
 * hands results to listeners on the main thread. Every request is tagged with the calling Context
 * and carries an auth header. cancel(context) finds that context's queued and running calls, and
 * runOnMain then drops any callback of a cancelled call. enqueue is the single path to the
 * network: non-2xx status and I/O errors become fail, and a readable body becomes success with a
 * code taken from the JSON. Uploads wrap the body in ProgressRequestBody to report bytes written.
 */
package com.lanrolix.duoduo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrolix.duoduo.MyApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求：GET 参数拼在地址上，POST 用表单，上传用 multipart。
 * 回调都在主线程；resultCode 取返回 JSON 的 code，没有 code 时 HTTP 200 记为 1。
 */
public class HttpHelper {

    /**
     * One client shares one connection pool and dispatcher; cancel relies on this dispatcher
     * holding every call made here.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * id is always passed as 0 by this class.
     */
    public interface SetOnRequestResultListenes {
        void success(String response, int id, int resultCode);

        void fail(Call call, Exception e, int id);
    }

    /**
     * progress is called once per written chunk, as a fraction of total bytes; it is 1 when the
     * length is unknown or zero.
     */
    public interface SetOnUploadProgressListenes {
        void progress(float progress, long total, int id);

        void success(String response, int id, int resultCode);

        void fail(Call call, Exception e, int id);
    }

    public static void getRequest(Context context, String url, Map<String, String> params, SetOnRequestResultListenes listenes) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(newRequest(context).url(builder.build()).get().build(), listenes, null);
    }

    public static void postRequest(Context context, String url, Map<String, String> params, SetOnRequestResultListenes listenes) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(newRequest(context).url(url).post(builder.build()).build(), listenes, null);
    }

    public static void uploadSinglePicRequest(Context context, String url, Map<String, String> params, String fileKey,
                                              String fileName, File file, SetOnUploadProgressListenes listenes) {
        MultipartBody.Builder builder = multipartBuilder(params);
        builder.addFormDataPart(fileKey, fileName, RequestBody.create(MediaType.parse("image/*"), file));
        upload(context, url, builder.build(), listenes);
    }

    public static void uploadMorePicRequest(Context context, String url, Map<String, String> params, List<String> paths,
                                            String fileKey, String fileName, SetOnUploadProgressListenes listenes) {
        MultipartBody.Builder builder = multipartBuilder(params);
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            // Every part shares fileKey, and names are made unique by index: fileName "img" and
            // a.jpg at index 1 give "img1_a.jpg".
            builder.addFormDataPart(fileKey, fileName + i + "_" + file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }
        upload(context, url, builder.build(), listenes);
    }

    // 取消该页面发出的请求
    public static void cancel(Context context) {
        // Tags are compared by identity, so only calls built with this exact Context object match.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
    }

    private static Request.Builder newRequest(Context context) {
        // The tag links the call to its Context for cancel. A null auth is sent as an empty header
        // value, not omitted.
        return new Request.Builder().tag(context).addHeader("auth", MyApplication.auth == null ? "" : MyApplication.auth);
    }

    private static MultipartBody.Builder multipartBuilder(Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private static void upload(Context context, String url, RequestBody body, final SetOnUploadProgressListenes listenes) {
        // Adapts the upload listener to the plain listener so enqueue can be shared. progressBody
        // is passed so the call can be stored on it.
        ProgressRequestBody progressBody = new ProgressRequestBody(body, listenes);
        enqueue(newRequest(context).url(url).post(progressBody).build(), new SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                listenes.success(response, id, resultCode);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                listenes.fail(call, e, id);
            }
        }, progressBody);
    }

    private static void enqueue(Request request, final SetOnRequestResultListenes listenes, ProgressRequestBody progressBody) {
        final Call call = client.newCall(request);
        if (progressBody != null) {
            // The call is set before enqueue starts writing the body, because progress callbacks
            // check it for cancellation.
            progressBody.call = call;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFail(call, e, listenes);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx response fails with the message "HTTP <code>", e.g. "HTTP 404",
                    // and its body is never read.
                    if (!response.isSuccessful()) {
                        deliverFail(call, new IOException("HTTP " + response.code()), listenes);
                        return;
                    }
                    final String body = response.body().string();
                    final int resultCode = resultCode(body);
                    runOnMain(call, new Runnable() {
                        @Override
                        public void run() {
                            listenes.success(body, 0, resultCode);
                        }
                    });
                } catch (IOException e) {
                    deliverFail(call, e, listenes);
                } finally {
                    // Closes the response on every path, including the early return and a failed
                    // read.
                    response.close();
                }
            }
        });
    }

    /**
     * Returns the JSON "code" field, e.g. {"code":0} gives 0. A body that is not a JSON object,
     * lacks code, or has a code that cannot be read as a number yields 1.
     */
    private static int resultCode(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("code")) {
                return jsonObject.getInt("code");
            }
        } catch (Exception e) {
            // 不是带 code 的 JSON
        }
        return 1;
    }

    private static void deliverFail(final Call call, final Exception e, final SetOnRequestResultListenes listenes) {
        runOnMain(call, new Runnable() {
            @Override
            public void run() {
                listenes.fail(call, e, 0);
            }
        });
    }

    // 页面已取消的请求不再回调
    private static void runOnMain(final Call call, final Runnable runnable) {
        // The cancel check runs at delivery time on the main thread. A cancel made there before
        // this Runnable runs therefore suppresses the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    // 统计已写出的字节，报告上传进度
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final SetOnUploadProgressListenes listenes;
        private Call call;

        ProgressRequestBody(RequestBody body, SetOnUploadProgressListenes listenes) {
            this.body = body;
            this.listenes = listenes;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // The counting sink sits between the wrapped body and OkHttp's sink. Okio.buffer
            // groups writes, so progress fires per buffered segment, not per byte.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Fraction of bytes sent, e.g. 8192 of 32768 gives 0.25. A non-positive total,
                    // such as an unknown length, reports 1.
                    final float progress = total > 0 ? written * 1f / total : 1f;
                    runOnMain(call, new Runnable() {
                        @Override
                        public void run() {
                            listenes.progress(progress, total, 0);
                        }
                    });
                }
            });
            body.writeTo(countingSink);
            // Flush pushes out bytes still held in the buffer; without it the tail of the body
            // would stay unwritten and unreported.
            countingSink.flush();
        }
    }
}
