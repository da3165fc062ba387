/*
 * Shows the installed version name and asks a server endpoint whether a newer build exists,
 * offering a download if so. onCreate inflates the layout, then initViews binds the views and
 * starts the first check. initListenes wires the back button and a tap on the update text, which
 * repeats the check. getLatestAPK keeps the download link in AppUrl so the confirm callback of the
 * update dialog can read it later.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.lanrolix.duoduo.utils.APKVersionCodeUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.TipAlertDialog;

import okhttp3.Call;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private Button bt_back;

    private TextView tv_code, tv_updata;

    private RelativeLayout rl_title;

    /**
     * Download link from the latest version check; replaced on each parsed response and read when
     * the user confirms the update dialog.
     */
    private String AppUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();
        initListenes();

    }


    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        tv_code = (TextView) findViewById(R.id.tv_code);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        // The "V" prefix turns a version name such as 1.2.0 into V1.2.0.
        tv_code.setText("V" + APKVersionCodeUtils.getVerName(this));
        tv_updata = (TextView) findViewById(R.id.tv_updata);
        // The check starts here, before initListenes runs, so it needs no tap; the click handler
        // on the update text calls the same method again.
        getLatestAPK();
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_updata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLatestAPK();
            }
        });
    }


    /**
     * 检查最新版本
     */
    private void getLatestAPK() {
        String url = "https://shop.example:10088/duoduo/app/pub/getLatestAPK";
        HttpHelper.postRequest(this, url, null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("getLatestAPK", response);
                // A result code other than 1 skips all parsing and gives the user no feedback.
                if (1 == resultCode) {
                    String data = null;
                    try {
                        // The data field holds a JSON string that is parsed a second time; it must
                        // carry v, an integer version code written as text, and url.
                        data = new JSONObject(response).getString("data");
                        JSONObject js = new JSONObject(data);
                        String versionCode = js.getString("v");
                        AppUrl = js.getString("url");
                        // Example: a server v of "12" against an installed code of 11 shows the
                        // prompt; an equal or lower value leaves the text unchanged and shows
                        // nothing.
                        if (Integer.parseInt(versionCode) > APKVersionCodeUtils.getVersionCode(AboutActivity.this)) {
                            tv_updata.setText("有新版本");
                            TipAlertDialog.showTipDialog(AboutActivity.this, "发现有新的版本,请更新", new TipAlertDialog.OnSelectItemListenes() {
                                @Override
                                public void confirmClick() {
                                    AllenVersionChecker.getInstance()
                                            .downloadOnly(UIData.create().setDownloadUrl(AppUrl))
                                            .excuteMission(AboutActivity.this);

                                }
                            });


                        }

                    } catch (Exception e) {
                        // Any parse failure, such as a missing key or a v that is not a number,
                        // shows the same toast as a network failure.
                        NToast.shortToast(AboutActivity.this, "网络已断开,请检查网络设置");
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                NToast.shortToast(AboutActivity.this, "网络已断开,请检查网络设置");
            }
        });
    }


}
