/*
 * Shows a support contact and lets the user copy its id or save its picture. On creation, getPtWX
 * fetches the id and a picture URL, puts the id in tv_wx and loads the picture into iv_logo; until
 * that request succeeds, wx and picurl stay null. The copy handler reads wx, and the save handler
 * reads picurl. Saving runs on a background thread: it downloads and decodes the picture, writes
 * it as JPEG to external storage, registers it with the media store and broadcasts a scan. It then
 * passes its outcome to saveEnded, which reports it on the UI thread.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity {

	private Button bt_back;
	private ImageView iv_logo;
	private Button btn_save;
	private TextView tv_copy;
	private RelativeLayout rl_title;
	private TextView tv_wx;
	private Bitmap bitmap = null;
	/**
	 * Picture URL set by getPtWX on a successful response and read later by the save thread.
	 */
	private String picurl;
	/**
	 * Contact id shown in tv_wx and put on the clipboard by tv_copy; set by getPtWX.
	 */
	private String wx;
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		initViews();
		initListenes();
		getPtWX();
	}

	private void initViews() {
		bt_back = (Button) findViewById(R.id.bt_back);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);

		StatusBarUtil.immersive(this);
		StatusBarUtil.setPaddingSmart(this, rl_title);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		btn_save = (Button) findViewById(R.id.btn_save);
		tv_copy = (TextView) findViewById(R.id.tv_copy);

	}

	private void initListenes() {
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps can't start several downloads at once; saveEnded
				// enables it again when the thread finishes.
				btn_save.setEnabled(false);


				new Thread(new Runnable() {
					Bitmap bitmap = null;

					@Override
					public void run() {
						// Stays false unless the JPEG was written and inserted into the media
						// store, so every earlier failure is reported as a failed save.
						boolean saved = false;
						// 首先保存图片
						URL url = null;
						try {
							url = new URL(picurl);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							// Reports failure and returns, because there is nothing to download.
							saveEnded(false);
							return;
						}
						try {
							InputStream is = url.openConnection().getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							try {
								// decodeStream returns null when the bytes are not an image; the
								// null check below then skips writing, and saved stays false.
								bitmap = BitmapFactory.decodeStream(bis);
							} finally {
								bis.close();
							}
							String erweimapath = null;
							// The folder depends on Build.BRAND: the matching brand gets
							// DCIM/Camera and any other brand gets DCIM. Both use the fixed name
							// erweima with no extension.
							String brand = Build.BRAND;
							if (brand.equals("Xiaomi")) { // 小米手机
								erweimapath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/erweima";
							} else {
								erweimapath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/erweima";
							}
							File file = new File(erweimapath);
							// The previous copy at the same path is removed, so each save replaces
							// it.
							if (file.exists()) {
								file.delete();
							}
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(file);
								// Writes JPEG at quality 90, only when decoding gave a bitmap; a
								// false return from compress leaves saved false.
								if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
									fos.flush();
									fos.close();
									// 其次把文件插入到系统图库
									MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
											"erweima", null);
									saved = true;
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// Also closes the stream when an exception skipped the close
								// above.
								if (fos != null) {
									fos.close();
								}
							}
							// 最后通知图库更新
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + erweimapath)));
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Reached after the download and write steps, whether they succeeded or an
						// IOException was caught and logged.
						saveEnded(saved);
					}
				}).start();
			}
		});

		tv_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//复制
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// 将文本内容放到系统剪贴板里。
				ClipData mClipData = ClipData.newPlainText("Label", wx);
				cm.setPrimaryClip(mClipData);
				NToast.shortToast(ServiceActivity.this, "已复制");
			}
		});

	}

	// 保存结束：在主线程告诉用户结果，按钮可再次点击
	private void saveEnded(final boolean saved) {
		// Called from the save thread, so the button and toast updates are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_save.setEnabled(true);
				NToast.shortToast(ServiceActivity.this, saved ? "已保存" : "保存失败");
			}
		});
	}

	private void saveBitmap(Bitmap bitmap, String bitName) {

	}

	//获取客服微信
	private void getPtWX() {

		// Stays open until one of the two callbacks below closes it.
		mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");

		HttpHelper.getRequest(ServiceActivity.this, "https://api.server.example:10088/duoduo/app/pub/getPtWX", null, new HttpHelper.SetOnRequestResultListenes() {
			@Override
			public void success(String response, int id, int resultCode) {
				LogUtil.v("\ngetPtWX", response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
					// The data object is parsed before resultCode is checked, so a missing or
					// non-JSON data field throws even for a failed result. Only resultCode 1 fills
					// wx and picurl.
					if (1 == resultCode) {
						wx = jsObject.getString("wx");
						tv_wx.setText("专属客服微信:" + wx);
						picurl = jsObject.getString("url");
						// Both image arguments are the same placeholder drawable.
						GlideUtils.loadImage(ServiceActivity.this, picurl, R.drawable.imgplaceholders2, R.drawable.imgplaceholders2, iv_logo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Closed after the try, so the dialog goes away even when parsing throws.
				LoadingDialogUtils.closeDialog(mLoadingDialog);
			}

			@Override
			public void fail(Call call, Exception e, int id) {

				// A failed request only closes the dialog and leaves the fields null.
				LoadingDialogUtils.closeDialog(mLoadingDialog);
			}
		});
	}
}
