/*
 * Shows the user's earnings summary: totals, monthly and daily estimates, and order counts, loaded
 * once in onCreate behind a loading dialog. All clickable views share one OnClickListener, the
 * activity itself, which dispatches on view id. Label taps open explanation dialogs, the two rows
 * open the detail and history screens, and the withdraw button chooses its target screen from a
 * status value that initViews reads from stored preferences. Views must be found before
 * getUserIncome runs, because its callback writes straight into them.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.HintAlertDialog;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningsActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back,btn_explain,btn_tixian;
    private TextView tv_income1,tv_income2,tv_income3,tv_today_count,tv_today_commission,tv_yesterday_count,tv_yesterday_commission,
            tv_totalIncome,tv_cashmoney,tv_lastMonthJSIncome,tv_currentMonthYGIncome,tv_dayTotal,tv_dayYGIncome,tv_lastdayTotal,tv_lastdayYGIncome;
    private RelativeLayout rl_title,rl_detail,rl_record;
    private Dialog mLoadingDialog;
    /**
     * Read only once in initViews, so a change in the stored value while this screen is open is
     * not seen until it is recreated. Only the exact string "1" leads to TixianActivity.
     */
    private String status;
    /**
     * Matched against the result code in onActivityResult, together with REQUEST_CODE for the
     * binding screen.
     */
    private int RESULT_CODE = 101;//设置标识
    private int REQUEST_CODE = 1;//设置标识
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        initViews();
        initListenes();
        getUserIncome();
    }

    private void initViews() {
        btn_back=findViewById(R.id.btn_back);
        btn_explain=findViewById(R.id.btn_explain);
        tv_income1=findViewById(R.id.tv_income1);
        tv_income2=findViewById(R.id.tv_income2);
        tv_income3=findViewById(R.id.tv_income3);
        tv_today_count=findViewById(R.id.tv_today_count);
        tv_today_commission=findViewById(R.id.tv_today_commission);
        tv_yesterday_count=findViewById(R.id.tv_yesterday_count);
        tv_yesterday_commission=findViewById(R.id.tv_yesterday_commission);
        rl_detail=findViewById(R.id.rl_detail);
        rl_record=findViewById(R.id.rl_record);
        tv_totalIncome=findViewById(R.id.tv_totalIncome);
        tv_cashmoney=findViewById(R.id.tv_cashmoney);
        tv_lastMonthJSIncome=findViewById(R.id.tv_lastMonthJSIncome);
        tv_currentMonthYGIncome=findViewById(R.id.tv_currentMonthYGIncome);
        tv_dayTotal=findViewById(R.id.tv_dayTotal);
        tv_dayYGIncome=findViewById(R.id.tv_dayYGIncome);
        tv_lastdayTotal=findViewById(R.id.tv_lastdayTotal);
        btn_tixian=findViewById(R.id.btn_tixian);
        tv_lastdayYGIncome=findViewById(R.id.tv_lastdayYGIncome);
        rl_title=findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        // The cast needs the stored value under "app_info" / "status" to be a String.
        status= (String) SPUtils.get(EarningsActivity.this,"app_info","status","");
    }
    private void initListenes(){
        // Every view here is wired to this activity, so onClick must carry a case for each id, or
        // a tap falls through to default and does nothing.
        btn_back.setOnClickListener(this);
        btn_explain.setOnClickListener(this);
        tv_income1.setOnClickListener(this);
        tv_income2.setOnClickListener(this);
        tv_income3.setOnClickListener(this);
        tv_today_count.setOnClickListener(this);
        tv_today_commission.setOnClickListener(this);
        tv_yesterday_count.setOnClickListener(this);
        tv_yesterday_commission.setOnClickListener(this);
        rl_detail.setOnClickListener(this);
        rl_record.setOnClickListener(this);
        tv_income1.setOnClickListener(this);
        btn_tixian.setOnClickListener(this);
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_explain:
                // The target screen receives its title text and the page address as the extras
                // "isTitle" and "xieyiUrl".
                Intent mIntent = new Intent(EarningsActivity.this, AgreementActivity.class);
                mIntent.putExtra("isTitle", "规则说明");
                mIntent.putExtra("xieyiUrl", "https://api.app-backend.example:10088/duoduo/app/frontPage/getIncomeRule");
                startActivity(mIntent);
                break;
            case R.id.btn_tixian:
                // Any value other than "1", including an empty string, sends the user to
                // BindingZFBActivity instead of the withdraw screen.
                if (status.equals("1")) {
                    Intent mIntent1 = new Intent(EarningsActivity.this, TixianActivity.class);
                    startActivity(mIntent1);
                } else {//未绑定
                    Intent mIntent2 = new Intent(EarningsActivity.this, BindingZFBActivity.class);
                    mIntent2.putExtra("status","0");
                    // Started for a result under REQUEST_CODE, so its reply comes back to
                    // onActivityResult.
                    startActivityForResult(mIntent2, REQUEST_CODE);
                }
                break;
            case R.id.rl_detail:
                Intent detail = new Intent(EarningsActivity.this, CommissionDetailsActivity.class);
                startActivity(detail);
                break;
            case R.id.rl_record:
                Intent record = new Intent(EarningsActivity.this, TixianHistoryActivity.class);
                startActivity(record);
                break;
            case R.id.tv_income1:
                // These cases only show fixed explanation text in a dialog; they load no data.
                HintAlertDialog.showHintDialog(EarningsActivity.this,"结算收入","上个月内确认收货的订单收益,每月25日结算后,将转入到余额中");
                break;
            case R.id.tv_income2:
                HintAlertDialog.showHintDialog(EarningsActivity.this,"预估收入","本月内创建的所有订单预估收益");
                break;
            case R.id.tv_income3:
                HintAlertDialog.showHintDialog(EarningsActivity.this,"预估收入","上月内创建的所有订单预估收益");
                break;
            case R.id.tv_today_commission:
                HintAlertDialog.showHintDialog(EarningsActivity.this,"今日预估佣金","今日内创建的有效订单预估收益");
                break;
            case R.id.tv_today_count:
                HintAlertDialog.showHintDialog(EarningsActivity.this,"今日付款笔数","今日内所有付款的订单数量,包含有效订单和失效订单");
                break;
            case R.id.tv_yesterday_commission:
                HintAlertDialog.showHintDialog(EarningsActivity.this,"昨日预估佣金","昨日内创建的有效订单预估收益");
                break;
            case R.id.tv_yesterday_count:
                HintAlertDialog.showHintDialog(EarningsActivity.this,"昨日付款笔数","昨日内所有付款的订单数量,包含有效订单和失效订单");
                break;
            default:
                break;

        }
    }

    private void getUserIncome() {
        /*
        获取用户收益总统计
         */
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(EarningsActivity.this, "加载中...");
        // A null parameter map sends the request with no form fields.
        HttpHelper.postRequest(EarningsActivity.this, "https://api.app-backend.example:10088/duoduo/app/User/getUserIncome",null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id,int resultCode) {
                LogUtil.v("\n获取登录用户的收益信息统计",response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "data" value is read as text and parsed again as its own object, so it
                    // must be a JSON object or JSON object text.
                    JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                    // Money amounts get a yen prefix; the two counts, dayTotal and lastdayTotal,
                    // are shown without one.
                    tv_totalIncome.setText("¥"+jsObject.getString("totalIncome"));
                    /*可提现*/
                    userinfo.setMoney(jsObject.getString("cashmoney"));
                    tv_cashmoney.setText("¥"+jsObject.getString("cashmoney"));
                    tv_lastMonthJSIncome.setText("¥"+jsObject.getString("lastMonthJSIncome"));
                    tv_currentMonthYGIncome.setText("¥"+jsObject.getString("currentMonthYGIncome"));
                    tv_dayTotal.setText(jsObject.getString("dayTotal"));
                    tv_dayYGIncome.setText("¥"+jsObject.getString("dayYGIncome"));
                    tv_lastdayTotal.setText(jsObject.getString("lastdayTotal"));
                    tv_lastdayYGIncome.setText("¥"+jsObject.getString("lastdayYGIncome"));

                } catch (JSONException e) {
                    // On a missing key, the views set before it keep their new text and the rest
                    // keep their layout defaults; the dialog is still closed on the next line.
                    e.printStackTrace();
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // On failure only the dialog is closed; every text view keeps its layout default.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
        }
        // The super call runs for every result, whether or not the codes match.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
