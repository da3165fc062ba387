/*
 * Collects feedback text plus up to six images chosen with PictureSelector, shows the images in a
 * four-column grid, and uploads the text and image paths together. Tapping the grid's add tile
 * opens the picker, which is seeded with the current selection. onActivityResult then replaces
 * selectList with the returned set and hands it to the adapter. The save button checks for
 * non-empty text and starts uploadImagesRequest, which reads the same selectList. At startup, a
 * storage-permission request clears the picker's cache directory when the permission is granted.
 */
package com.lanrolix.duoduo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lanrolix.duoduo.adapter.GridImageAdapter;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.FullyGridLayoutManager;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FeedbackActivity extends
        BaseActivity {
    private RecyclerView recyclerView;
    private Button bt_back,btn_save;
    private GridImageAdapter adapter;
    /**
     * Shared by the grid adapter, the picker's preselection and the upload. Each picker result
     * replaces this object rather than mutating it, so the adapter has to be given the new list
     * every time.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Caps both the picker's selection count and the number of slots the adapter allows.
     */
    private int maxSelectNum = 6;
    private int chooseMode = PictureMimeType.ofAll();//展示类型
    /**
     * Created anew for each upload and closed from the upload callbacks.
     */
    private Dialog mLoadingDialog;
    private EditText et_content;
    private RelativeLayout rl_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initViews must run first, because initListenes attaches handlers to the buttons that
        // initViews looks up.
        initViews();
        initListenes();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        btn_save=(Button)findViewById(R.id.btn_save);
        rl_title=(RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);// 设置顶部控件布局
        StatusBarUtil.setPaddingSmart(this, rl_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        et_content = (EditText) findViewById(R.id.et_content);
        // Four images per row; the picker's own grid uses three per row.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(FeedbackActivity.this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter calls onAddPicClickListener when its add tile is tapped, which opens the
        // picker.
        adapter = new GridImageAdapter(FeedbackActivity.this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards get(position) against an empty selection.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    PictureMimeType.pictureToVideo(pictureType);
                }
            }
        });
        // The result arrives as a single Boolean in onNext. When granted, the picker's cached
        // files are deleted so stale temp images do not pile up. When denied, only a toast is
        // shown and the screen stays usable.
        RxPermissions permissions = new RxPermissions(FeedbackActivity.this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(FeedbackActivity.this);
                        } else {
                            Toast.makeText(FeedbackActivity.this,
                                    getString(R.string.picture_jurisdiction),
                                    Toast.LENGTH_SHORT).show();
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
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text of spaces alone passes and is
                // sent as is.
                if(et_content.getText().toString().equals("")){
                    NToast.shortToast(FeedbackActivity.this,"请输入反馈内容");
                }else{
                    // Images are optional: with an empty selectList the request still goes out
                    // with zero paths.
                    uploadImagesRequest();
                }
            }
        });
    }
    /**
     * 选择图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored, so the previous selection stays in the
        // grid.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    for (LocalMedia media : selectList) {
                        Log.i("图片-----》", media.getPath());
                    }
                    // Needed because selectList now points to a new list object that the adapter
                    // does not yet hold.
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    /**
     * Opens the gallery for images only, with cropping and compression turned off, so each result
     * carries only its original path.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册 以下是例子：可根据自己的需求配置
            PictureSelector.create(FeedbackActivity.this)
                    .openGallery(PictureMimeType.ofImage())//图片类型
                    .maxSelectNum(maxSelectNum)// 图片最大选择数
                    .minSelectNum(1)// 图片最小选择数
                    .imageSpanCount(3)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true) // 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .enableCrop(false)// 是否裁剪
                    .compress(false)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                    .isGif(false)// 是否显示gif图片
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(true)// 是否开启点击声音
                    .selectionMedia(selectList)// 是否传入已选图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };
    /**
     * Shows the loading dialog, collects one path per selected image, and sends the feedback text
     * as the "content" field alongside the files.
     */
    private void uploadImagesRequest() {
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        List<String> imgPaths=new ArrayList<>();
        for (LocalMedia localMedia:selectList){
            // getPath is the original file, since neither cropping nor compression is enabled in
            // the picker.
            imgPaths.add(localMedia.getPath());
        }
        Map<String, String> mParams = new HashMap<>();
        mParams.put("content", et_content.getText().toString());
        HttpHelper.uploadMorePicRequest(this, "https://app-backend.example:10088/duoduo/app/Message/getUploadFilesList", mParams, imgPaths,"files", "moreimg", new HttpHelper.SetOnUploadProgressListenes() {
            @Override
            public void progress(float progress, long total, int id) {
            }

            @Override
            public void success(String response, int id, int resultCode) {
                // A resultCode of 1 counts as success; any other value shows the failure toast. In
                // both cases the screen is closed.
                if (resultCode == 1) {
                    Toast.makeText(FeedbackActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FeedbackActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                }
                finish();
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // On a transport failure the screen stays open with the text and images intact, so
                // the user can press save again.
                Toast.makeText(FeedbackActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }
}
