/*
 * Settings screen that shows the avatar URL passed in the launching intent and the current cache
 * size, and routes taps to nickname, password, avatar change, cache clearing, logout, zfb binding
 * and taobao login. On creation it calls checkUserIsBindZFB, which sets the IsZFBBind,
 * IsTaoBaoBind and IsWXBind flags and the two status labels. The zfb row then uses IsZFBBind to
 * choose between unbinding and opening BindingZFBActivity. Results return through
 * onActivityResult: a successful bind re-runs the check, and a picked, cropped image is uploaded
 * as the new avatar. The taobao row logs in through AlibcLogin, derives six characters from the
 * user id, posts them and re-runs the check.
 */
package com.lanrolix.duoduo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lanrolix.duoduo.utils.AppManager;
import com.lanrolix.duoduo.utils.CleanCacheUtils;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.ImageUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.RoundImageView;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.lanrolix.duoduo.widget.TipAlertDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_back;
    private Button btn_clear;
    private TextView tv_nickname;
    private RelativeLayout rl_pwd;
    private RoundImageView iv_logo;
    private TextView tv_avatar;
    private TextView tv_cacheSize;
    private TextView tv_exit;
    private RelativeLayout rl_title;
    private TextView tv_zhifubao;
    private RelativeLayout layout_zfb;

    /**
     * Request code for BindingZFBActivity; onActivityResult matches it with the literal case 1, so
     * the two values must stay equal.
     */
    private int REQUEST_CODE = 1;
    /**
     * Filled from the picker result; only the first entry is read.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Cropped avatar file, set in onActivityResult before updateUserPhoto reads it.
     */
    private File file;

    /**
     * Last cache size text from CleanCacheUtils; btn_clear compares it with "0" to choose its
     * message.
     */
    private String cacheSize = "0";
    /**
     * Bind flags set by checkUserIsBindZFB. They are false until the first response arrives, so an
     * early tap on the zfb row opens the bind screen.
     */
    private boolean IsZFBBind = false;
    private boolean IsWXBind = false;
    private boolean IsTaoBaoBind = false;
    private String CutPath;
    private TextView tv_taobao;
    private RelativeLayout rl_taobao;
    /**
     * Avatar URL from the intent extra photo; getStringExtra gives null when the extra is absent.
     */
    private String photo = "";
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        initListenes();
        checkUserIsBindZFB();
    }

    private void initViews() {
        photo = getIntent().getStringExtra("photo");
        bt_back = (Button) findViewById(R.id.bt_back);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        tv_avatar = (TextView) findViewById(R.id.tv_avatar);
        tv_cacheSize = (TextView) findViewById(R.id.tv_cacheSize);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
        tv_taobao = (TextView) findViewById(R.id.tv_taobao);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_taobao = (RelativeLayout) findViewById(R.id.rl_taobao);

        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        iv_logo = (RoundImageView) findViewById(R.id.iv_logo);
        layout_zfb = (RelativeLayout) findViewById(R.id.layout_zfb);

        // If measuring throws, the label and cacheSize keep their previous values, so cacheSize
        // stays "0".
        try {
            cacheSize = CleanCacheUtils.getTotalCacheSize(this);
            tv_cacheSize.setText(cacheSize);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        // Both image arguments are the head drawable.
        GlideUtils.loadImage(this,photo,R.drawable.head, R.drawable.head,iv_logo);

        //权限判断
        RxPermissions permissions = new RxPermissions(this);
        // Asks for storage write permission. When it is granted, the picker's cache directory is
        // cleared; otherwise a toast shows the picture_jurisdiction string.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(SettingActivity.this);
                        } else {
                            Toast.makeText(SettingActivity.this,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    private void initListenes() {
        bt_back.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        iv_logo.setOnClickListener(this);
        tv_avatar.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        layout_zfb.setOnClickListener(this);
        rl_taobao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.tv_nickname:
                Intent mIntent = new Intent(this, NicknameActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_pwd:
                Intent mIntent1 = new Intent(this, SettingPwdActivity.class);
                startActivity(mIntent1);
                break;
            case R.id.iv_logo:
            // The avatar image and its label both open the picker.
            case R.id.tv_avatar:
                // Opens the gallery for exactly one image (min and max 1), cropped to 1:1 without
                // compression. The result returns to onActivityResult under
                // PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .enableCrop(true)// 是否裁剪
                        .compress(false)// 是否压缩
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .glideOverride(160, 160)// glide 加载儿控制尺寸
                        .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(true)// 是否开启点击声音
                        .selectionMedia(null)// 是否传入已选图片
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.btn_clear:
                // The cache is cleared first, but the message depends on cacheSize as last
                // measured. "0" gives the nothing-found toast; otherwise the size is measured
                // again and shown.
                CleanCacheUtils.clearAllCache(this);
                if (cacheSize.equals("0")) {
                    NToast.shortToast(this, "未发现缓存");
                } else {
                    NToast.shortToast(this, "清除成功");
                    try {
                        cacheSize = CleanCacheUtils.getTotalCacheSize(this);
                        tv_cacheSize.setText(cacheSize);
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_exit:
                // Finishes every activity AppManager tracks, clears SPUtils and the in-memory auth
                // token, then opens login with isexit set to "1", so the new screen starts signed
                // out.
                AppManager.getAppManager().finishAllActivity();
                SPUtils.clear(this);
                MyApplication.auth = "";
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isexit","1");
                startActivity(intent);
                break;
            case R.id.layout_zfb:
                // When bound, the user confirms and the row unbinds with type zfbnum. When not
                // bound, it opens the bind screen for a result, and onActivityResult re-checks
                // binds on RESULT_OK.
                if (IsZFBBind) {
                    TipAlertDialog.showTipDialog(this, "是否解绑支付宝", new TipAlertDialog.OnSelectItemListenes() {
                        @Override
                        public void confirmClick() {
                            unbindWxOrZfb("zfbnum");
                        }
                    });
                } else {
                    Intent mIntent2 = new Intent(this, BindingZFBActivity.class);
                    startActivityForResult(mIntent2, REQUEST_CODE);
                }
                break;
            case R.id.rl_taobao:
                login();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, for every request code, so the Alibc login started by login() gets its
        // result.
        CallbackContext.onActivityResult(requestCode, resultCode, data);//淘宝授权
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both cases below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Literal 1 equals REQUEST_CODE, the BindingZFBActivity request.
                case 1:
                    checkUserIsBindZFB();
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    CutPath = selectList.get(0).getCutPath();
                    // The crop path is read because the picker was opened with crop on and
                    // compression off.
                    file = new File(CutPath);
                    Uri imageUri = Uri.fromFile(new File(CutPath));
                    Log.i("2333", imageUri.toString());
                    // The local bitmap is shown straight away, before the upload finishes; a
                    // failed upload only shows a toast and leaves the new picture displayed.
                    Bitmap bitmaps = ImageUtils.getBitmapFromUri(imageUri, this);
                    updateUserPhoto();
                    iv_logo.setImageBitmap(bitmaps);
                    break;


            }
        }
    }

    //上传头像
    private void updateUserPhoto() {

        // Created before the existence check so that the early return can close it.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "上传中...");

        if (!file.exists()) {
            NToast.shortToast(this, "文件不存在，请重新添加");
            LoadingDialogUtils.closeDialog(mLoadingDialog);
            return;
        }
        // Sends the file as form field photo under the name fileName.jpg, whatever its real name
        // is.
        HttpHelper.uploadSinglePicRequest(SettingActivity.this, "https://api.server.example:10088/duoduo/app/User/updateUserPhoto", null,
                "photo", "fileName.jpg", file, new HttpHelper.SetOnUploadProgressListenes() {
                    @Override
                    public void progress(float progress, long total, int id) {
                        // Progress reaching 1 closes the dialog once the bytes are sent, before
                        // the server has answered.
                        if (progress >= 1) {
                            LoadingDialogUtils.closeDialog(mLoadingDialog);
                        }
                    }

                    @Override
                    public void success(String response, int id, int resultCode) {
                        // Only resultCode 1 counts as success; any other code shows the failure
                        // toast.
                        if (1 == resultCode) {
                            NToast.shortToast(SettingActivity.this, "修改成功");
                        } else {
                            NToast.shortToast(SettingActivity.this, "修改失败");
                        }
                        LoadingDialogUtils.closeDialog(mLoadingDialog);
                    }

                    @Override
                    public void fail(Call call, Exception e, int id) {

                        LoadingDialogUtils.closeDialog(mLoadingDialog);
                    }
                });
    }

    private void unbindWxOrZfb(String type) {

        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Map<String, String> mParams = new HashMap<String, String>();
        // type selects what to unbind; this screen only passes zfbnum.
        mParams.put("type", type);
        HttpHelper.postRequest(SettingActivity.this, "https://api.server.example:10088/duoduo/app/User/unbindWxOrZfb", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("unbindWxOrZfb", response);
                // Closed before parsing, so a JSONException cannot leave the dialog open.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                    // Success is read from data.status being the string "1", not from resultCode.
                    // On success the bind check runs again to refresh IsZFBBind and the zfb label.
                    if (jsObject.getString("status").equals("1")) {
                        NToast.shortToast(SettingActivity.this, "解绑成功");
                        checkUserIsBindZFB();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    private void checkUserIsBindZFB() {
        // A failed request leaves the flags and labels as they were.
        HttpHelper.postRequest(SettingActivity.this, "https://api.server.example:10088/duoduo/app/User/checkBinds", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("\n检查用户是否绑定了支付宝账户", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                    // getBoolean throws when a key is missing. Flags set before the missing key
                    // keep their new values, while the later flags and both labels stay unchanged.
                    IsZFBBind = jsObject.getBoolean("IsZFBBind");
                    IsTaoBaoBind = jsObject.getBoolean("IsTaoBaoBind");
                    IsWXBind = jsObject.getBoolean("IsWXBind");
                    if (IsZFBBind) {
                        tv_zhifubao.setText("已绑定");
                    } else {
                        tv_zhifubao.setText("未绑定");
                    }

                    if (IsTaoBaoBind) {
                        tv_taobao.setText("已绑定");
                    } else {
                        tv_taobao.setText("未绑定");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }

    public void login() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i) {
                //处理登录成功逻辑
                String session = alibcLogin.getSession().toString();
                // The user id is cut from the session's string form, between "userId=" (7
                // characters, hence the +7) and the first "&". For example,
                // "userId=987654321&nick=x" gives "987654321".
                int userIdEnd = session.indexOf("&", 0);
                int userIdStart = session.indexOf("userId=", 0);
                String userId = session.substring(userIdStart + 7, userIdEnd);

                System.out.println(userId);

                //截取后六位
                StringBuilder sb = new StringBuilder(userId.substring(userId.length() - 6, userId.length()));
                //交换位置
                char x = sb.charAt(2), y = sb.charAt(4);
                // Of the last six characters, positions 2 and 4 are swapped, then 3 and 5. For
                // example, an id ending in 123456 becomes 125436 and then 125634.
                sb.setCharAt(2, y);
                sb.setCharAt(4, x);

                char x1 = sb.charAt(3), y1 = sb.charAt(5);
                sb.setCharAt(3, y1);
                sb.setCharAt(5, x1);

                String lastSix = sb.toString();

                //上传后六位
                updateUserOrderLastNumber(lastSix);

            }

            @Override
            public void onFailure(int i, String s) {
                // Login failure only shows a toast; nothing is posted and the bind state is not
                // re-checked.
                Toast.makeText(SettingActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUserOrderLastNumber(String orderno) {
        Map<String, String> mParams = new HashMap<String, String>();
        // The six derived characters are sent under the key order_last_6.
        mParams.put("order_last_6", orderno);

        HttpHelper.postRequest(SettingActivity.this, "https://api.server.example:10088/duoduo/app/User/updateUserOrderLastNumber", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("updateUserOrderLastNumber", response);
                // Both branches toast the server's msg, and only resultCode 1 also re-runs the
                // bind check so the taobao label can change. A response that is not JSON or lacks
                // msg shows nothing.
                if (resultCode == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(SettingActivity.this, jsonObject.getString("msg"));
                        checkUserIsBindZFB();
                    } catch (Exception e) {
                    }
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(SettingActivity.this, jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
            }

            // A failed request shows nothing and leaves the labels unchanged.
            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }

}
