/*
 * Shows the user's invite code as a QR image and lets them copy the code or share the image to QQ
 * or WeChat. initViews registers with EventBus and the WeChat API, reads "inviteCode" from the
 * launching intent and, when it is present, encodes it into a QR bitmap. That bitmap is the shared
 * state every share path reads. The share button opens a SharePopWindow whose item clicks go
 * either to the QQ branch, which writes the bitmap to a JPEG and sends it by intent, or to
 * share(), which builds a WeChat image request. WeChat reports back through a WeiXin event, and
 * onDestroy undoes the EventBus registration.
 */
package com.lanrolix.duoduo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.WriterException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.lanrolix.duoduo.bean.WeiXin;
import com.lanrolix.duoduo.utils.Api;
import com.lanrolix.duoduo.utils.ImageUtils;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.utils.Tools;
import com.lanrolix.duoduo.view.SharePopWindow;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InviteFriendActivity extends BaseActivity {
    private Button btn_share,bt_back,btn_copy;
    private ImageView iv_erweima;
    private RelativeLayout rl_title;
    private SharePopWindow mSharePopWindow;
    public static final int IMAGE_SIZE = 32768;
    /**
     * Side in pixels of the square thumbnail sent with a WeChat share, so the 200x200 QR image is
     * scaled down to 150x150.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Content URIs for the QQ share. The QQ branch only fills this while it is empty, so the JPEG
     * is written once and reused on later QQ shares.
     */
    private ArrayList<Uri> imageUri = new ArrayList<>();
    private List<File> files = new ArrayList<>();
    private Tencent mTencent;
    /**
     * Stays null when the invite code is missing or QR encoding fails; both share paths check it
     * before use.
     */
    private Bitmap bitmap;
    private IWXAPI wxAPI;
    private String inviteCode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initViews();
        initListenes();
    }

    private void initViews() {
        // EventBus registration here must stay paired with the unregister in onDestroy, or events
        // would keep reaching a destroyed activity.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        EventBus.getDefault().register(this);
        wxAPI = WXAPIFactory.createWXAPI(this, Api.WECHAT_APPID,true);
        // Registering the app id is what lets the later wxAPI.sendReq in share() reach WeChat.
        wxAPI.registerApp(Api.WECHAT_APPID);
        // getStringExtra gives null when the extra is absent; the check below treats null and
        // empty the same way.
        inviteCode = getIntent().getStringExtra("inviteCode");
        btn_share = (Button) findViewById(R.id.btn_share);
        bt_back = (Button)findViewById(R.id.bt_back);
        btn_copy = (Button)findViewById(R.id.btn_copy);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        iv_erweima = (ImageView) findViewById(R.id.iv_erweima);

        // On a null or empty code only a toast is shown, bitmap stays null, and any later share
        // attempt reports failure.
        if(inviteCode == null || inviteCode.isEmpty() ){
            NToast.shortToast(this,"邀请码为空");
        }else{
            bitmap = null;
            try {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // The payload is the code with a fixed "MMJ" prefix, so code "A1B2" encodes
                // "MMJA1B2" at 200x200 with the launcher icon as the centre logo.
                bitmap = CodeCreator.createQRCode("MMJ" + inviteCode, 200, 200, logo);
                iv_erweima.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopShareBottom();
            }
        });
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // Copies the bare invite code, without the "MMJ" prefix used in the QR payload.
                ClipData mClipData = ClipData.newPlainText("Label", inviteCode);
                cm.setPrimaryClip(mClipData);
                NToast.shortToast(InviteFriendActivity.this,"已复制");
            }
        });
    }


    public void showPopShareBottom() {
        // Kept in a field so the item listener below can dismiss this popup before acting.
        mSharePopWindow = new SharePopWindow(this, onClickListeners);
    }

    /**
     * Handed to SharePopWindow and picks the action by the id of the clicked view. Each handled
     * case dismisses the popup first.
     */
    private View.OnClickListener onClickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_qq:
                    mSharePopWindow.dismiss();
                    if(Tools.isQQClientAvailable(InviteFriendActivity.this)){
                        // 二维码存成图片后分享
                        if (imageUri.isEmpty() && bitmap != null) {
                            try {
                                // The file goes in the app's external pictures directory, named
                                // after the code, so code "A1B2" becomes invite_A1B2.jpg.
                                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "invite_" + inviteCode + ".jpg");
                                FileOutputStream fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                                // Tools.getImageContentUri turns the file into a content URI,
                                // which is the form handed to QQ in the intent.
                                imageUri.add(Tools.getImageContentUri(InviteFriendActivity.this, file));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is still empty when bitmap was null or the write failed, which
                        // leads to the failure toast.
                        if (imageUri.size() > 0) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setPackage("com.tencent.mobileqq");
                            // Naming QQ's JumpActivity sends the image straight to QQ, with no app
                            // chooser.
                            shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                            shareIntent.setType("image/*");
                            startActivity(shareIntent);
                        }else {
                            NToast.shortToast(InviteFriendActivity.this, "分享失败");
                        }
                        // Both QQ outcomes return directly, so nothing after the switch runs for
                        // this case.
                        return;
                    }else {
                        NToast.shortToast(InviteFriendActivity.this, "您还没有安装QQ");
                        return;
                    }

                case R.id.layout_wx:
                    mSharePopWindow.dismiss();
                    share(false);
                    break;
                case R.id.layout_wxpyq:
                    mSharePopWindow.dismiss();
                    share(true);
                    break;
                case R.id.tv_cancel:
                    mSharePopWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * friendsCircle picks the WeChat scene: true posts to the timeline, false sends to a chat
     * session. A missing bitmap ends with a failure toast and no request.
     */
    public void share(boolean friendsCircle) {
        if (bitmap == null) {
            NToast.shortToast(this, "分享失败");
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // The scaled 150x150 copy becomes the message thumbnail bytes, and the full bitmap is the
        // image itself.
        msg.thumbData =ImageUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a unique transaction id: "img" followed by the current milliseconds.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = friendsCircle ?SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
        wxAPI.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null type yields only the millisecond timestamp.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Subscribe
    public void onEventMainThread(WeiXin  weiXin ) {
        Log.i("wxevent", "收到eventbus请求 type:" + weiXin.getType());
        if (weiXin.getType() == 2) {

            switch (weiXin.getErrCode()) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("wxevent", "微信分享成功.....");
                    NToast.shortToast( this, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i("wxevent", "微信分享取消.....");
                    NToast.shortToast(this, "分享失败");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i("wxevent", "微信分享被拒绝.....");
                    break;
                default:
                    break;
            }
        }
    }
}
