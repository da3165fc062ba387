/*
 * Two Robolectric tests walk through the app's screens. The first opens the video goods list from
 * the home screen, taps the video button of its second goods, and checks that the URL passed in
 * the Intent is the one VideoActivity loads and starts. The second opens About from the "my" tab
 * and checks that it shows V1.0 with no update dialog. It then raises the server's APK version to
 * 2 and confirms the update offer twice, once from About and once from a fresh home screen, each
 * time waiting until the APK file appears in the cache directory.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.idleFor;
import static com.lanrolix.duoduo.AppTestRunner.texts;
import static com.lanrolix.duoduo.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video of a 视频购 goods, and the version and its update. */
@RunWith(AppTestRunner.class)
public class VideoAndVersionTest {

    @Test
    public void videoGoodsPlayButtonPlaysItsVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_shipin).performClick();
        CommodityActivity list = Robolectric.buildActivity(CommodityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = list.findViewById(R.id.lk_gridview);
        // The list fills asynchronously, so this waits until two items are laid out before
        // clicking the one at index 1.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.ib_video).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        String url = "https://api.example:10088/duoduo/video/600100000009.mp4";
        assertEquals(url, intent.getStringExtra("url_video"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals(url, player.getVideoURIString());
        // START proves VideoActivity called start() on the view, not only setVideoURI.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    /** The update offer when shown, else null. */
    private static Dialog offer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).contains("发现有新的版本,请更新") ? dialog : null;
    }

    private static void confirmAndDownload(Dialog offer, File apk) throws Exception {
        apk.delete();
        offer.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> apk.length() > 0);
    }

    @Test
    public void aboutShowsVersionAndANewerOneIsOfferedAndDownloaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_my).performClick();
        idleFor(50);
        main.findViewById(R.id.rl_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView update = about.findViewById(R.id.tv_updata);
        idleFor(500);
        assertTrue(texts(about.getWindow().getDecorView()).contains("V1.0"));
        assertEquals(null, offer());
        File apk = new File(about.getCacheDir(), "duoduo-2.apk");
        StubServer.get().setApkVersion(2);
        update.performClick();
        waitFor(() -> update.getText().toString().equals("有新版本"));
        confirmAndDownload(offer(), apk);
        // Home offers it on start
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> offer() != null);
        // The file is deleted again inside this call, so the home screen's own download must write
        // it anew.
        confirmAndDownload(offer(), apk);
    }
}
