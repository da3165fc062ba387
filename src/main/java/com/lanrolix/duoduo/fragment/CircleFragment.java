/*
 * Shows a paged, pull-to-refresh list of posts fetched from the server, each carrying a list of
 * coupons, and turns a post's coupons into shareable poster images. getQuanList fills circleBean
 * page by page, and isDropDown decides whether a response replaces or appends the list and which
 * animation endRefresh stops. The adapter's click callback runs SaveImg, which downloads each
 * coupon picture on one background thread into pictureUris. It then renders sc_share once per
 * coupon on the main thread into posters collected in posterUris. The share popup sends posterUris
 * to a messaging app through an ACTION_SEND_MULTIPLE intent.
 */
package com.lanrolix.duoduo.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.LoginActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.adapter.CircleAdapter;
import com.lanrolix.duoduo.bean.CircleBean;
import com.lanrolix.duoduo.bean.CouponBean;
import com.lanrolix.duoduo.bean.ImgBean;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.NetWorkUtils;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.utils.Tools;
import com.lanrolix.duoduo.view.SharePopWindow;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.yzq.zxinglibrary.encode.CodeCreator;
import com.zhy.adapter.abslistview.CommonAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tab -- > 多多圈
 */
public class CircleFragment extends Fragment {
    private View rootView;
    private ListView list_circle;
    private RelativeLayout rl_title;
    /**
     * Backing list shared with circleAdapter by reference; it is cleared and refilled in place,
     * and each change must be followed by notifyDataSetChanged.
     */
    private List<CircleBean> circleBean = new ArrayList<>();
    private List<ImgBean> imgBean = new ArrayList<>();
    private CircleAdapter circleAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * 1-based page sent as page_num; reset to 1 on pull-down and whenever the fragment is shown
     * again.
     */
    private int page = 1;
    /**
     * True for a refresh, where the response replaces the list and finishRefresh is called; false
     * for load-more, where results append and finishLoadmore is called.
     */
    private boolean isDropDown = true;
    /**
     * Total page count from the last response's data.pages; load-more fetches only while page is
     * below it.
     */
    private int pages = 0;
    private Dialog mLoadingDialog;
    /**
     * Coupons of the post last tapped; the download tasks and the poster runnable both index into
     * it by position.
     */
    private List<CouponBean> clist = new ArrayList<>();
    private CommonAdapter adapter;
    private SharePopWindow mSharePopWindow;
    /**
     * Absolute path of the last picture written by saveImageToPhotos; pathStrings plays the same
     * role for savePosterToPhotos.
     */
    private String pathString;
    private String pathStrings;
    private List<File> files = new ArrayList<>();
    private int REQUEST_CODE = 1;
    /**
     * Filled by the single saver thread in clist order: a file URI for each saved picture, or null
     * for a failed download, so position j lines up with clist.get(j).
     */
    private ArrayList<Uri> pictureUris = new ArrayList<Uri>();
    private Bitmap bitmaps;
    private LinearLayout layout_share;
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_FAILURE = 1;
    private static final int SAVE_BEGIN = 2;
    private String imgURl;
    private Drawable draw;
    private GridView gridView;
    private  int isSave = 0;
    /**
     * File URIs of rendered posters, the EXTRA_STREAM payload for every share option; emptied at
     * the start of each SaveImg.
     */
    private ArrayList<Uri> posterUris = new ArrayList<Uri>();
    private CommonAdapter cadapter;
    private String title = "";
    private ScrollView sc_share;
    private TextView goods_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_circle, container,false);
        // initViews must come first: initListenes uses mRefreshLayout, and its closing getQuanList
        // fills circleAdapter, both created there.
        initViews();
        initListenes();
        return rootView;
    }

    private void initViews(){
        mRefreshLayout = (RefreshLayout)rootView.findViewById(R.id.refreshLayout);
        list_circle = (ListView)rootView.findViewById(R.id.list_circle);
        rl_title = (RelativeLayout)rootView.findViewById(R.id.rl_title);
        // Makes the status bar translucent over the content, then pads rl_title so the title bar
        // sits below it.
        StatusBarUtil.immersive(getActivity());
        StatusBarUtil.setPaddingSmart(getActivity(), rl_title);

        sc_share = (ScrollView)rootView.findViewById(R.id.sc_share);
        goods_name = (TextView)rootView.findViewById(R.id.goods_name);
        // mListener is already set here because field initializers run when the fragment is
        // constructed, before onCreateView.
        circleAdapter = new CircleAdapter(getContext(),circleBean,mListener);
        list_circle.setAdapter(circleAdapter);
        // Write access to external storage is requested because the share flow writes pictures and
        // posters under the external storage root.
        String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permission = ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
        }
    }

    private void initListenes(){

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down restarts at page 1 so the success callback replaces the old posts.
                isDropDown = true;
                page = 1;
                getQuanList();
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // Example: with pages 4 and page 2, page 3 is fetched; at page 4 no request is
                // sent and only the load-more animation stops.
                if(page < pages){
                    page++;
                    getQuanList();
                }else{
                     endRefresh();
                }

            }
        });
        // First load when the view is created, using the defaults isDropDown true and page 1.
        getQuanList();
    }

    /**
     * 查询多多圈列表
     */
    private void getQuanList(){
        // Offline, only a toast is shown; no loading dialog is opened and no request is sent.
        if(NetWorkUtils.isNetworkAvalible(getContext())){
            // A new dialog is created for each request and kept in mLoadingDialog; both callbacks
            // close it.
            mLoadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(), "加载中...");
            Map<String,String> mParams = new HashMap<>();
            // Server paging is 1-based with 10 posts per page.
            mParams.put("page_num",String.valueOf(page));
            mParams.put("page_size","10");

            HttpHelper.postRequest(getContext(), "https://shop-server.example:10088/duoduo/app/Coupon/getQuanList", mParams, new HttpHelper.SetOnRequestResultListenes() {
                @Override
                public void success(String d,int id, int resultCode) {
                    LogUtil.v("多多圈列表",d);
                    // The animation is stopped before parsing, whatever resultCode is.
                    endRefresh();
                    // Only resultCode 1 is parsed; any other code just closes the dialog.
                    if(resultCode == 1){
                        // On refresh, old posts are dropped only once a response arrives, so a
                        // failed request leaves the previous list visible.
                        if(isDropDown) {
                            circleBean.clear();
                            circleAdapter.notifyDataSetChanged();
                        }
                        try {
                            JSONObject jo = new JSONObject(d);
                            // Reading data with getString and parsing it again accepts data
                            // whether it arrives as a nested object or as a JSON string.
                            String data = jo.getString("data");
                            JSONObject jo1 = new JSONObject(data);
                            pages = jo1.getInt("pages");
                            JSONArray listarray = jo1.getJSONArray("list");
                            if(listarray != null && listarray.length() > 0){
                                for(int j = 0;j < listarray.length();j ++){
                                    JSONObject jo2 = (JSONObject)listarray.get(j);
                                    CircleBean circle = new CircleBean();
                                    circle.setId(jo2.getString("id"));
                                    circle.setTitle(jo2.getString("title"));
                                    circle.setDescription(jo2.getString("description"));
                                    // couponList is read as a string first so that an empty-string
                                    // value is skipped; any other value is read again as an array.
                                    String coupon_list = jo2.getString("couponList");
                                    List<CouponBean> coupons = new ArrayList<>();
                                    if(!"".equals(coupon_list)){
                                        JSONArray jcsonArray = jo2.getJSONArray("couponList");
                                        for(int s = 0;s < jcsonArray.length();s ++){
                                            JSONObject jo3 = (JSONObject)jcsonArray.get(s);
                                            CouponBean coupon = new CouponBean();
                                            coupon.setPic(jo3.getString("pic"));
                                            coupon.setTitle(jo3.getString("title"));
                                            coupon.setcouponprice(jo3.getString("couponprice"));
                                            coupon.setnumiid(jo3.getString("numiid"));
                                            coupon.setClickurl(jo3.getString("clickurl"));
                                            coupon.setPrice(jo3.getString("price"));
                                            coupons.add(coupon);
                                        }
                                    }
                                    // Every post gets a list, empty when it had no coupons, which
                                    // myOnClick tests with size().
                                    circle.setClist(coupons);
                                    circleBean.add(circle);
                                }
                                circleAdapter.notifyDataSetChanged();
                            }else{
                                // Also shown when a load-more page comes back empty.
                                NToast.shortToast(getContext(),"暂无数据");
                            }
                        }catch (Exception e){
                        }
                    }
                    LoadingDialogUtils.closeDialog(mLoadingDialog);
                }

                @Override
                public void fail(Call call, Exception e,int id) {
                    endRefresh();
                    LoadingDialogUtils.closeDialog(mLoadingDialog);
                }
            });
        }else{
            NToast.shortToast(getContext(),"网络已断开,请检查网络设置");
        }
    }

    /**
     * Stops whichever animation matches the current isDropDown mode; called on success, on
     * failure, and when load-more has no pages left.
     */
    private void endRefresh(){
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the list is emptied at once and page 1 is
        // reloaded.
        if (!hidden) {
            if(circleBean.size() > 0){
                circleBean.clear();
                circleAdapter.notifyDataSetChanged();
            }
            isDropDown = true;
            page = 1;
            getQuanList();
        }
    }

    private CircleAdapter.MyClickListener mListener = new CircleAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // A stored userinfo preference counts as signed in; otherwise the login screen opens
            // with isexit 0 and request code 1.
            if (SPUtils.contains(getContext(), "userinfo")) {
                    // clist now holds the tapped post's coupons, which SaveImg and its later
                    // poster step both read.
                    clist = circleBean.get(position).getClist();
                    if(clist.size() > 0){
                        // SaveImg only schedules the work and returns, so the popup opens while
                        // downloads and posters are still in progress.
                        SaveImg();
                        showPopShareBottom();
                    }else{
                        NToast.shortToast(getContext(),"没有分享的图片");
                    }
            }else{
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("isexit","0");
                startActivityForResult(intent,REQUEST_CODE);
            }
        }
    };

    public void showPopShareBottom(){
        // The window is kept in mSharePopWindow so each option handler can dismiss it.
        mSharePopWindow = new SharePopWindow(getActivity(), onClickListeners);
    }

    private void SaveImg(){
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(), "加载中...");
        // Lists from a previous tap are emptied so positions start again at the first coupon.
        pictureUris.clear();
        posterUris.clear();
        // one thread saves the pictures in the order of the coupons, then hands them to the posters
        ExecutorService saver = Executors.newSingleThreadExecutor();
        for(int i = 0;i < clist.size();i ++){
            // title ends up holding the last coupon's title; the posters take their titles from
            // clist instead.
            title = clist.get(i).title;
            final int index = i;
            saver.execute(new Runnable() {
                @Override
                public void run() {
                // Blocking download on the saver thread; returnBitMap yields null on a bad URL, an
                // I/O error or bytes that are not an image.
                Bitmap bp = returnBitMap(clist.get(index).getPic());
                if (bp == null) {
                    pictureUris.add(null); // the download failed: this coupon gets no poster
                    return;
                }
                // Writes the JPEG and appends its URI to pictureUris on this same worker thread,
                // which keeps entries in clist order.
                saveImageToPhotos(getContext(), bp);
                }
            });
        }

        // Bound to the thread that calls SaveImg, so posters later runs there, where the layout
        // views can be changed.
        final Handler handler = new Handler();
        final Runnable posters = new Runnable() {
            @Override
            public void run() {
                // Index j addresses both pictureUris and clist; null entries skip coupons whose
                // picture could not be downloaded.
                for(int j = 0;j < pictureUris.size();j ++) {
                    if (pictureUris.get(j) == null) {
                        continue;
                    }

                    // These views are refilled for each coupon and then captured by drawing
                    // sc_share, so one set of views serves every poster.
                    TextView tv_couponPrice = (TextView)rootView.findViewById(R.id.tv_couponPrice);
                    ImageView img_share = (ImageView) rootView.findViewById(R.id.img_share);
                    TextView tv_sharemoney = (TextView) rootView.findViewById(R.id.tv_sharemoney);
                    TextView tv_money1 = (TextView) rootView.findViewById(R.id.tv_money1);
                    ImageView iv_sharepic = (ImageView)rootView.findViewById(R.id.iv_sharepic);

                    // Example: price 19.9 and couponprice 5 give about 14.8999999999999986; times
                    // 100 rounds to 1490, and 1490 / 100.0 shows as 14.9. parseDouble throws on a
                    // non-numeric price.
                    Double price = Double.parseDouble(clist.get(j).price);
                    Double couponPrice = Double.parseDouble(clist.get(j).couponprice);
                    Double money = price - couponPrice;
                    goods_name.setText(clist.get(j).title);
                    String str = "劵后价¥" + String.valueOf(Math.round(money * 100.0) / 100.0);
                    tv_sharemoney.setText(str);
                    tv_money1.setText("原价¥" + clist.get(j).price);
                    tv_couponPrice.setText("¥" + clist.get(j).couponprice);

                    Bitmap bitmap = null;
                    try {
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        // A 100 by 100 QR code for the coupon's share page, keyed by numiid, with
                        // the launcher icon passed as its logo; after a WriterException the
                        // previous QR image stays in iv_sharepic.
                        bitmap = CodeCreator.createQRCode("https://shop-server.example:10088/duoduo/app/frontPage/shareCouponH5?numIid="+clist.get(j).numiid+"&id=100",100,100,logo);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    if(bitmap != null){
                        iv_sharepic.setImageBitmap(bitmap);
                    }
                    // img_share shows the coupon picture from its saved file before the capture.
                    img_share.setImageURI(pictureUris.get(j));
                    // sc_share must already be laid out, because a zero width or height makes
                    // Bitmap.createBitmap throw.
                    Bitmap bitmapp = makeView2Bitmap(sc_share);
                    // Appends the poster's URI to posterUris in coupon order.
                    savePosterToPhotos(getContext(),bitmapp);



                }
            }
        };
        // Queued behind every download task on the same single thread, so posters reaches the main
        // thread only after all pictures are saved.
        saver.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(posters);
            }
        });
        // shutdown lets the queued tasks finish but accepts no new ones; the worker thread ends
        // after the last task.
        saver.shutdown();

        // The loading dialog closes on a fixed 5-second timer, whether or not the downloads and
        // posters have finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        },5000);
    }

    //生成海报
    public Bitmap makeView2Bitmap(View v){
        //参数是要截取的 View
        int w = v.getWidth();//获取视图宽度
        int h = v.getHeight();//获取视图高度
        // ARGB_8888 at the view's full size; the white fill gives the JPEG an opaque background
        // wherever the view itself draws nothing.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建位图
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);//设置白色背景
        v.draw(c);//把视图内容画到位图上
        return bmp;
    }

    private void share(String msg,final int flag){
        if (!Tools.isWeixinAvilible(getContext())) {
            Toast.makeText(getContext(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Intent intent = new Intent();
                        ComponentName comp;
                        // Flag 0 targets the app's screen for sending images to a chat; flag 1
                        // targets its timeline screen and adds Kdescription text.
                        if(flag == 0){
                            comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
                        }else{
                            comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            intent.putExtra("Kdescription","分享朋友圈的图片说明");
                        }
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        // posterUris is sent as it stands, so only the posters that exist at this
                        // moment are shared.
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,posterUris);
                        startActivity(intent);
                    }catch (Exception e){
                        // An activity that cannot be started, for example a changed target screen,
                        // ends here as a printed stack trace.
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "miaomiao");
        // Pictures and posters share this one directory at the external storage root; mkdir
        // creates only that last level.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds plus .jpg.
        String fileName = System.currentTimeMillis()+".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            pathString = file.getAbsolutePath();
            // The URI is appended as soon as the file opens, before compression; when the file
            // cannot be opened, pictureUris gets no entry.
            pictureUris.add(Uri.fromFile(new File(pathString)));

            // Quality 100 is the highest JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            // Copies the file into the system gallery; if this throws FileNotFoundException, the
            // scan broadcast is skipped.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast points the media scanner at the original file under miaomiao.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Same steps as saveImageToPhotos, but the path goes to pathStrings and the URI to posterUris,
     * which the share options send.
     */
    private void savePosterToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "miaomiao");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis()+".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            pathStrings = file.getAbsolutePath();
            posterUris.add(Uri.fromFile(new File(pathStrings)));

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /*
    *
    * 获取网络图片Bitmap
    * */
    public static final Bitmap returnBitMap(String url) {
        // Blocking HTTP GET, so it has to run off the main thread, as it does on SaveImg's saver
        // thread; any failure yields null.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes do not form an image.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private View.OnClickListener onClickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option first dismisses the popup; the chat option passes flag 0 to share and
            // the timeline option passes flag 1.
            switch (v.getId()) {
                case R.id.layout_wx://微信
                    mSharePopWindow.dismiss();
                    share("",0);
                    break;
                case R.id.layout_wxpyq:
                    mSharePopWindow.dismiss();
                    share("",1);
                    break;
                case R.id.layout_qq://qq
                    mSharePopWindow.dismiss();
                            if(Tools.isQQClientAvailable(getContext())){
                                // With no posters yet, a toast reports failure instead of opening
                                // an empty send.
                                if (posterUris.size() > 0) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    intent.putExtra(Intent.EXTRA_STREAM, posterUris);
                                    // NEW_TASK starts the target activity in its own task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage("com.tencent.mobileqq");
                                    // Explicit target activity inside the package set just above;
                                    // setType marks the streams as images.
                                    intent.setClassName("com.tencent.mobileqq",
                                            "com.tencent.mobileqq.activity.JumpActivity");
                                    intent.setType("image/*");//图片分享
                                    startActivity(intent);
                                }else{
                                    NToast.shortToast(getContext(),"分享失败");
                                }
                            }else{
                                NToast.shortToast(getContext(),"您还没有安装QQ");
                            }
                    break;
                case R.id.tv_cancel://取消
                    mSharePopWindow.dismiss();
                    break;
            }
        }
    };


}
