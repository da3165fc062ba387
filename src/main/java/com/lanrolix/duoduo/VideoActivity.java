/*
 * Plays one product video whose address arrives in the Intent extra "url_video", with standard
 * playback controls. It sits under an immersive title bar whose back button closes the screen.
 */
package com.lanrolix.duoduo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lanrolix.duoduo.utils.StatusBarUtil;

/**
 * 商品视频
 */
public class VideoActivity extends BaseActivity {

    private Button bt_back;
    private RelativeLayout rl_title;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        String url_video = getIntent().getStringExtra("url_video");

        bt_back = (Button) findViewById(R.id.bt_back);
        videoView = (VideoView) findViewById(R.id.videoView);
        // MediaController attaches play, pause and seek controls to the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url_video));
        // start() is called right after the URI is set, and VideoView begins playing once the
        // stream is prepared.
        videoView.start();

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
