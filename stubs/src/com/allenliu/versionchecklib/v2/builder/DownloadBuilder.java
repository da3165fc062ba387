// Stand-in for the app-update library's download builder: excuteMission downloads the UIData's
// URL with the HTTP client, off the main thread, into the app's cache folder, named after the URL's last
// path segment. The file is written under a ".part" name and renamed when complete, so it
// exists only once the whole download is in.
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {

    private final UIData uiData;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public void excuteMission(Context context) {
        String url = uiData.getDownloadUrl();
        final File target = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    File part = new File(target.getPath() + ".part");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    part.renameTo(target);
                } finally {
                    response.close();
                }
            }
        });
    }
}
