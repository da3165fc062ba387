/*
 * Builds a share screen for one product passed in as the serialized "gd" extra. It fills in the
 * price and title text, lists the product's banner images in a selectable grid, and draws a share
 * card with a QR code inside sc_share. Half a second later it renders that card to a JPEG on
 * external storage. A network request fetches a share command that fills tv_command and the
 * clipboard text ShareString. imageUri is the shared list of images to send: saveMypic, the
 * checkbox and the share button all change it, and the share menu handlers read it to build
 * ACTION_SEND_MULTIPLE intents.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.lanrolix.duoduo.adapter.ImagsAdapter;
import com.lanrolix.duoduo.bean.GoodsDetails;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.utils.Tools;
import com.lanrolix.duoduo.view.HintAlertDialog;
import com.lanrolix.duoduo.view.SharePopWindow;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity {
    private ImageView img_share,img_guize,iv_share;
    private TextView tv_command, tv_commission;
    private RelativeLayout rl_title;
    private Button bt_back,btn_copy,btn_share;
    private GridView gridview;
    private ImagsAdapter mImgsAdapter;
    private CheckBox cb_img;//是否选中图片
    /**
     * Banner image URLs in grid order, so index i here matches selection flag i in
     * ImagsAdapter.isSelected.
     */
    private List<String> picUrls = new ArrayList<>();
    /**
     * Rebuilt from the selection flags on every share-button press.
     */
    private List<String> selectedUrls = new ArrayList<>();
    private Dialog mLoadingDialog;
    private String tkl = "";
    private GoodsDetails gd;
    /**
     * Image URIs passed as EXTRA_STREAM; ShareImg opens the share menu only when this list is
     * non-empty.
     */
    private ArrayList<Uri> imageUri = new ArrayList<>();
    private List<File> files = new ArrayList<>();
    private String pathString;//存放本地地址
    private ScrollView sc_share;
    private SharePopWindow mSharePopWindow;
    /**
     * Stays empty until the share-command request succeeds, so copying before then puts an empty
     * string on the clipboard.
     */
    private String ShareString = "";
    private Drawable draw;
    /**
     * The raw comma split of bannerPics, passed whole to ImageActivity rather than picUrls.
     */
    private String images[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // initViews must run first: the listeners attach to the views it looks up, and
        // getUserTaoKouLing reads gd, which it assigns.
        initViews();
        initListenes();
        getUserTaoKouLing();

    }

    private void initViews() {
        gd = (GoodsDetails) getIntent().getSerializableExtra("gd");
        bt_back = (Button) findViewById(R.id.bt_back);
        btn_copy = (Button) findViewById(R.id.btn_copy);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);

        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);

        iv_share = (ImageView) findViewById(R.id.iv_share);

        // parseDouble throws on a non-numeric price or coupon, so both fields must hold plain
        // numbers; for example, "29.9" minus "10" gives about 19.9.
        Double money = Double.parseDouble(gd.price) - Double.parseDouble(gd.couponprice);
        tv_command = (TextView) findViewById(R.id.tv_command);
        tv_commission = (TextView) findViewById(R.id.tv_commission);

        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price.setText("【在售价】" + gd.price + "元");
        // Rounds to two decimals: a raw 19.899999 becomes 1989.9999 after the multiply, Math.round
        // gives 1990, and dividing gives 19.9.
        tv_money.setText("【劵后价】" + String.valueOf(Math.round(money * 100) / 100.0) + "元");
        tv_commission.setText("奖励佣金预估:¥" + gd.showCommission);
        tv_title.setText(gd.title);
        // An empty bannerPics splits into one empty string, which still becomes a grid entry.
        images = gd.bannerPics.split(",");
        if (images != null) {
            if (images.length > 0) {
                for (int i = 0; i < images.length; i++) {
                    String img = images[i];
                    picUrls.add(img);
                }

            }
        }
        btn_share = (Button) findViewById(R.id.btn_share);
        img_guize = (ImageView) findViewById(R.id.img_guize);
        gridview = (GridView) findViewById(R.id.gridview);
        cb_img = (CheckBox) findViewById(R.id.cb_img);
        mImgsAdapter = new ImagsAdapter(ShareActivity.this, picUrls);
        gridview.setAdapter(mImgsAdapter);
        // Opens ImageActivity with every image and the saved card path, flagged isShare "1"; the
        // tapped position is not passed on.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShareActivity.this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("imgs", images);
                bundle.putString("picPath", pathString);
                bundle.putString("isShare", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        sc_share = (ScrollView) findViewById(R.id.sc_share);
        /****************************************************分享内容************************************************/
        img_share = (ImageView) findViewById(R.id.img_share);
        Glide.with(this).load(gd.pic).into(img_share);

        TextView goods_name = (TextView) findViewById(R.id.goods_name);
        TextView tv_sharemoney = (TextView) findViewById(R.id.tv_sharemoney);
        TextView tv_money1 = (TextView) findViewById(R.id.tv_money1);
        TextView tv_couponPrice = (TextView) findViewById(R.id.tv_couponPrice);
        ImageView iv_sharepic = (ImageView) findViewById(R.id.iv_sharepic);

        // Chooses the platform badge that the title HTML below shows inline; usertype is compared
        // as the text "0" or "1".
        if (gd.usertype.equals("0")) {
            draw = this.getResources().getDrawable(R.drawable.taobao);
        } else if (gd.usertype.equals("1")) {
            draw = this.getResources().getDrawable(R.drawable.tianmao);
        }
        String text = "<img src=‘strawberry’ style=\"margin-top: 0 auto;\">&nbsp;&nbsp;<font>" + gd.title + "</font>";
        // The ImageGetter returns the badge only for the exact source key in the markup and null
        // for any other; setting the bounds to the intrinsic size is needed, because a drawable
        // with empty bounds draws nothing.
        CharSequence charSequence = Html.fromHtml(text, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                if (source.equals("‘strawberry’")) {
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    drawable = draw;
                }
                return drawable;
            }
        }, null);
        goods_name.setText(charSequence);
        tv_sharemoney.setText(Html.fromHtml("劵后价¥<font color='#FA6629'><big>" + String.valueOf(Math.round(money * 100) / 100.0) + "</big></font>"));
        tv_money1.setText(Html.fromHtml("原价¥<font color='#b3b3b3'><big>" + gd.price + "</big></font>"));
        // setFlags replaces all existing paint flags, so anti-aliasing is listed again next to
        // strike-through.
        tv_money1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
        tv_couponPrice.setText("¥" + gd.couponprice);


        Bitmap bitmap = null;
        try {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // Encodes a 100x100 QR code carrying the product numiid and the user's id, with the
            // launcher icon as its logo; on WriterException the bitmap stays null and the view
            // keeps its layout image.
            bitmap = CodeCreator.createQRCode("https://api.example:10088/duoduo/app/frontPage/shareCouponH5?numIid=" + gd.numiid + "&id=" + userinfo.id, 100, 100, logo);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }
        if (bitmap != null)
            iv_sharepic.setImageBitmap(bitmap);

        // The 500 ms delay lets layout run first, because makeView2Bitmap reads the view's width
        // and height, which are zero before measuring, and createBitmap rejects a zero size.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = makeView2Bitmap(sc_share);
                saveMypic(bitmap);
                // Reads the card back from the file saveMypic just wrote, so the preview shows
                // exactly the image that will be shared.
                Bitmap bitmap2 = BitmapFactory.decodeFile(pathString);
                iv_share.setImageBitmap(bitmap2);
            }
        }, 500);


    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Same viewer as a grid tap, but flagged isShare "0".
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("imgs", images);
                bundle.putString("picPath", pathString);
                bundle.putString("isShare", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on a worker thread because the selected remote images are saved to files
                // before sharing; the menu is shown afterwards on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing all three lists each press stops repeated presses from piling
                        // up entries; it also drops the card URI that saveMypic added, which is
                        // restored only when the checkbox is checked.
                        selectedUrls.clear();
                        files.clear();
                        imageUri.clear();
                        if (cb_img.isChecked()) {
                            imageUri.add(Uri.fromFile(new File(pathString)));
                        }
                        try {
                            for (int i = 0; i < picUrls.size(); i++) {
                                if (ImagsAdapter.isSelected.get(i)) {
                                    selectedUrls.add(picUrls.get(i));
                                }
                            }

                            if (selectedUrls.size() > 0) {
                                for (int i = 0; i < selectedUrls.size(); i++) {
                                    if (selectedUrls.get(i) != "") {
                                        // Each non-empty selected URL is turned into a local File
                                        // through Tools.saveImageToSdCard, one file per URL.
                                        File file = Tools.saveImageToSdCard(ShareActivity.this, selectedUrls.get(i));
                                        files.add(file);
                                    }
                                }
                                if (files.size() > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        for (File fi : files) {
                                            imageUri.add(Tools.getImageContentUri(ShareActivity.this, fi));
                                        }
                                    } else {
                                        for (File fi : files) {
                                            imageUri.add(Uri.fromFile(fi));
                                        }
                                    }

                                }

                            }
                        } catch (Exception e) {
                            // An exception anywhere in the loop is only logged; the menu still
                            // opens with whatever URIs were collected before it.
                            e.printStackTrace();
                        }
                        // 图片准备好后再弹出分享菜单
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the popup when the activity is already closing, since the
                                // worker thread can finish after the user leaves.
                                if (!isFinishing()) {
                                    ShareImg();
                                }
                            }
                        });
                    }
                }).start();

            }
        });
        img_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintAlertDialog.showHintDialog(ShareActivity.this, "奖励佣金预估", "此处显示的佣金为买家设置的佣金,最终以实际成交价格计算结果为准");
            }
        });
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", ShareString);
                cm.setPrimaryClip(mClipData);
                NToast.shortToast(ShareActivity.this, "已复制");
            }
        });
        // Adds or removes the card's URI; Uri equality compares the URI text, so remove matches an
        // entry built from the same pathString.
        cb_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    imageUri.add(Uri.fromFile(new File(pathString)));
                } else {
                    imageUri.remove(Uri.fromFile(new File(pathString)));

                }
            }
        });
    }


    /// **************************************************************分享********************************
    private void ShareImg() {
        if (imageUri.size() > 0) {
            showPopShareBottom();
        } else {
            NToast.shortToast(ShareActivity.this, "请选择要分享的图片");
        }
    }

    /**
     * Posts the product numIid; on result code 1 it parses a nested "data" object and, when its
     * status is "1", stores tkl, shows it and builds ShareString. The loading dialog is closed on
     * success, on a parse failure (the catch comes before the close) and on fail.
     */
    private void getUserTaoKouLing() {
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Map<String, String> mParams = new HashMap<>();
        mParams.put("numIid", gd.numiid);
        HttpHelper.postRequest(ShareActivity.this, "https://api.example:10088/duoduo/app/Coupon/getUserTaoKouLing", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("淘口令", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "data" holds JSON text rather than an object, so it is read as a string
                        // and parsed a second time.
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                        if (jsObject.getString("status").equals("1")) {
                            tkl = jsObject.getString("tkl");
                            tv_command.setText("复制这条信息," + tkl + ",打开【手机淘宝】即可查看");
                            Double money = Double.parseDouble(gd.price) - Double.parseDouble(gd.couponprice);
                            // Reuses the same two-decimal rounding as initViews, so the copied
                            // text and the on-screen price after the coupon agree.
                            ShareString = gd.title + "\n" + "  --------" + "\n" + "【在售价】" + gd.price + "元\n" + "【劵后价】" + String.valueOf(Math.round(money * 100) / 100.0) + "元\n" + "  --------" + "\n\n" + "复制这条信息" + tkl + "," + "\n"
                                    + "打开【手机淘宝】即可查看";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }


    /**
     * Writes the bitmap as a quality-100 JPEG in the external storage root, named from the
     * thread's CPU time in milliseconds, then records its path and appends its URI to imageUri; a
     * null bitmap writes nothing.
     */
    public void saveMypic(Bitmap mbitmap) {
        if (mbitmap != null) {
            try {
                File f = new File(Environment.getExternalStorageDirectory(), SystemClock.currentThreadTimeMillis() + ".jpg");
                pathString = f.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(f);
                mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                imageUri.add(Uri.fromFile(new File(pathString)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * view转bitmap
     * @param view
     * @return
     */
    public Bitmap makeView2Bitmap(View view) {
        // This is the view's current on-screen size; for a ScrollView that is the visible
        // viewport, not the full height of its content.
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A fresh ARGB_8888 bitmap is transparent, and JPEG has no alpha, so the white fill keeps
        // undrawn areas from turning black in the saved file.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public void showPopShareBottom() {
        // Each call builds a new popup; the field holds the latest one, which the click handler
        // below dismisses.
        mSharePopWindow = new SharePopWindow(ShareActivity.this, onClickListeners);
    }

    /**
     * Dispatches menu taps: the first two entries call share with flag 0 or 1, the QQ entry sends
     * the images straight to a fixed target activity, and cancel only dismisses.
     */
    private View.OnClickListener onClickListeners = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_wx:
                    mSharePopWindow.dismiss();
                    share("", 0);
                    break;
                case R.id.layout_wxpyq:
                    mSharePopWindow.dismiss();
                    share("", 1);

                    break;
                case R.id.layout_qq:
                    mSharePopWindow.dismiss();
                    if (Tools.isQQClientAvailable(ShareActivity.this)) {
                        if (imageUri.size() > 0) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            // NEW_TASK starts the target app in its own task.
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setPackage("com.tencent.mobileqq");
                            shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                            shareIntent.setType("image/*");
                            startActivity(shareIntent);
                        } else {
                            NToast.shortToast(ShareActivity.this, "分享失败");
                        }

                    } else {
                        NToast.shortToast(ShareActivity.this, "您还没有安装QQ");
                    }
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
     * Checks that the target app is installed before building the intent on a new thread. Flag 0
     * targets the image-share screen; any other flag targets the timeline screen and also passes s
     * as the Kdescription extra. An empty imageUri gives a failure toast instead.
     */
    private void share(String s, int flag) {
        if (Tools.isWeixinAvilible(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (imageUri.size() > 0) {
                        Intent shareIntent = new Intent();
                        ComponentName comp;
                        if (flag == 0) {
                            comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");

                        } else {
                            comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            shareIntent.putExtra("Kdescription", s);
                        }
                        shareIntent.setComponent(comp);
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("image/*");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(shareIntent);
                    } else {
                        NToast.shortToast(ShareActivity.this, "分享失败");
                    }
                }
            }).start();

        } else {
            Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
