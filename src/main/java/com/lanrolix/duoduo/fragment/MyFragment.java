/*
 * Drives the app's account page. It inflates a layout, binds its views, and sends each tap to
 * another screen, to the login screen, or to a server request. Login state is read from a stored
 * "userinfo" entry. Refreshpage switches between the logged-out panel and the user panel; when the
 * user is logged in it fetches income figures, and that reply then starts the ZFB binding check.
 * onStart separately loads the nickname, invite code and photo. The network callbacks fill
 * inviteCode, photo, canUpdate, IsZFBBind, ZFB and ZFBRealname, and the click handlers read them
 * later, so a tap made before a reply arrives sees the initial values.
 */
package com.lanrolix.duoduo.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.AboutActivity;
import com.lanrolix.duoduo.AttentionActivity;
import com.lanrolix.duoduo.BindingZFBActivity;
import com.lanrolix.duoduo.EarningsActivity;
import com.lanrolix.duoduo.FansActivity;
import com.lanrolix.duoduo.FeedbackActivity;
import com.lanrolix.duoduo.GroupActivity;
import com.lanrolix.duoduo.InviteFriendActivity;
import com.lanrolix.duoduo.LoginActivity;
import com.lanrolix.duoduo.MessageActivity;
import com.lanrolix.duoduo.NoticeActivity;
import com.lanrolix.duoduo.NoviceActivity;
import com.lanrolix.duoduo.OrderActivity;
import com.lanrolix.duoduo.ProblemActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.ServiceActivity;
import com.lanrolix.duoduo.SettingActivity;
import com.lanrolix.duoduo.TixianActivity;
import com.lanrolix.duoduo.bean.UserInfo;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.RoundImageView;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every view registered in initListenes, and onClick
 * dispatches on the view id.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Button btn_setting,btn_message,btn_tixian;
    private RelativeLayout rl_about,rl_feedback,rl_group;
    private LinearLayout layout_service,layout_problem,layout_earnings,layout_fans,layout_attention,layout_order,
            layout_invite,layout_novice;
    private TextView tv_login,tv_name,tv_pid,tv_cash_money,tv_month_income,tv_day_income,
            tv_fanscount,tv_role,tv_sj;
    private ImageView iv_avatar;
    private RoundImageView img_head;
    private RelativeLayout rl_title,rl_notice;
    private LinearLayout layout_mony,layout_info,layout_infos,layout_userinfo;
    /**
     * Holds the spinner created by the latest getUserIncomeInfo call. Both callbacks close
     * whatever this field refers to when they run, so a second call made before the first returns
     * replaces the reference.
     */
    private Dialog mLoadingDialog;
    /**
     * A launched screen must return this result code, together with REQUEST_CODE, for
     * onActivityResult to refresh the page.
     */
    private int RESULT_CODE=101; //码值
    /**
     * Every startActivityForResult call here uses this request code, for login and for ZFB binding
     * alike, so onActivityResult cannot tell which screen returned.
     */
    private int REQUEST_CODE=1;
    /**
     * The withdraw button treats null as the network-error case; true opens withdrawal and false
     * opens the binding screen.
     */
    private Boolean IsZFBBind;//是否绑定支付宝,检查未答复时为空
    private Button btn_copy, btn_yaoqing;
    /**
     * Filled from the binding check and passed as extras to TixianActivity; null until that reply
     * has been parsed.
     */
    private String ZFB;
    private String ZFBRealname;
    /**
     * Read back from stored preferences in Refreshpage; only whether it is null is used here.
     */
    UserInfo userinfo;
    /**
     * Set from the income reply's canUpdate flag. tv_sj taps do nothing while it is false,
     * including before the first reply.
     */
    private boolean canUpdate = false;
    /**
     * Avatar URL from userDetails, forwarded to SettingActivity; it keeps its initial value until
     * that reply arrives.
     */
    private String photo = "";
    /**
     * Filled by userDetails and used by the copy and invite buttons; a tap before the reply uses
     * the initial value.
     */
    private String inviteCode = "";
    /**
     * Role id text from the income reply, compared with "2" and "4" to decide which controls are
     * shown.
     */
    private String roleid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // initViews must run before initListenes, which dereferences the fields it assigns.
        // initViews also calls Refreshpage, so the first data request starts during view creation.
        initViews();
        initListenes();
        return rootView;
    }

    private void initViews() {
        btn_setting = (Button)rootView.findViewById(R.id.btn_setting);
        btn_message = (Button)rootView.findViewById(R.id.btn_message);
        btn_tixian = (Button)rootView.findViewById(R.id.btn_tixian);
        rl_about = (RelativeLayout)rootView.findViewById(R.id.rl_about);
        rl_feedback = (RelativeLayout)rootView.findViewById(R.id.rl_feedback);
        layout_service = (LinearLayout)rootView.findViewById(R.id.layout_service);
        layout_problem = (LinearLayout)rootView.findViewById(R.id.layout_problem);
        layout_earnings = (LinearLayout)rootView.findViewById(R.id.layout_earnings);
        layout_fans = (LinearLayout)rootView.findViewById(R.id.layout_fans);
        layout_attention = (LinearLayout)rootView.findViewById(R.id.layout_attention);
        layout_order = (LinearLayout)rootView.findViewById(R.id.layout_order);
        layout_invite = (LinearLayout)rootView.findViewById(R.id.layout_invite);
        layout_novice = (LinearLayout)rootView.findViewById(R.id.layout_novice);
        tv_login = (TextView)rootView.findViewById(R.id.tv_login);
        tv_name = (TextView)rootView.findViewById(R.id.tv_name);
        tv_pid = (TextView)rootView.findViewById(R.id.tv_pid);
        iv_avatar = (ImageView)rootView.findViewById(R.id.iv_avatar);
        img_head = (RoundImageView)rootView.findViewById(R.id.img_head);
        rl_title = (RelativeLayout)rootView.findViewById(R.id.rl_title);
        rl_notice = (RelativeLayout)rootView.findViewById(R.id.rl_notice);
        rl_group = (RelativeLayout)rootView.findViewById(R.id.rl_group);
        // Makes the status bar immersive for the host activity and pads the title bar so its
        // content is not drawn under the status bar.
        StatusBarUtil.immersive(getActivity());
        StatusBarUtil.setPaddingSmart(getActivity(), rl_title);

        layout_mony = (LinearLayout)rootView.findViewById(R.id.layout_mony);
        layout_info = (LinearLayout)rootView.findViewById(R.id.layout_info);
        layout_infos = (LinearLayout)rootView.findViewById(R.id.layout_infos);
        layout_userinfo = (LinearLayout)rootView.findViewById(R.id.layout_userinfo);
        tv_cash_money = (TextView)rootView.findViewById(R.id.tv_cash_money);
        tv_month_income = (TextView)rootView.findViewById(R.id.tv_month_income);
        tv_day_income = (TextView)rootView.findViewById(R.id.tv_day_income);
        tv_fanscount = (TextView)rootView.findViewById(R.id.tv_fanscount);
        btn_copy = (Button) rootView.findViewById(R.id.btn_copy);
        btn_yaoqing = (Button) rootView.findViewById(R.id.btn_yaoqing);
        tv_role = (TextView) rootView.findViewById(R.id.tv_role);
        tv_sj = (TextView) rootView.findViewById(R.id.tv_sj);
        // Runs only after every view used by Refreshpage and the income callback has been found;
        // calling it earlier would reach null fields.
        Refreshpage();
    }

    private void initListenes() {
        btn_setting.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        layout_service.setOnClickListener(this);
        layout_problem.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        layout_earnings.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        layout_fans.setOnClickListener(this);
        layout_attention.setOnClickListener(this);
        btn_message.setOnClickListener(this);
        btn_tixian.setOnClickListener(this);
        layout_order.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        layout_invite.setOnClickListener(this);
        layout_novice.setOnClickListener(this);
        rl_notice.setOnClickListener(this);
        btn_copy.setOnClickListener(this);
        rl_group.setOnClickListener(this);
        tv_sj.setOnClickListener(this);
        btn_yaoqing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Settings, messages, feedback, attention and notices need a stored "userinfo" entry.
        // Without one they open LoginActivity for a result, so a login that returns 101 refreshes
        // this page. Earnings, fans, orders, invite and guide open without that check.
        switch (v.getId()){
            case R.id.btn_setting://设置
                //是否登录
                if(SPUtils.contains(getActivity(),"userinfo")){
                    Intent mIntent = new Intent(getContext(), SettingActivity.class);
                    mIntent.putExtra("photo", photo);
                    startActivity(mIntent);
                }else{
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit","0");
                    startActivityForResult(intent,REQUEST_CODE);
                }
                break;
            case R.id.btn_message://消息
                //是否登录
                if(SPUtils.contains(getActivity(),"userinfo")){
                    Intent mIntent = new Intent(getContext(), MessageActivity.class);
                    startActivity(mIntent);
                }else{
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit","0");
                    startActivityForResult(intent,REQUEST_CODE);
                }

                break;
            case R.id.btn_tixian://提现
                // Stays null if the binding check has not answered, has failed, or never ran
                // because the user is logged out or the income request failed.
                if(IsZFBBind == null){
                    NToast.shortToast(getContext(), "网络已断开,请检查网络设置");
                }else if(IsZFBBind){
                    //已绑定则直接跳转至提现页面
                    Intent mIntent = new Intent(getContext(), TixianActivity.class);
                    mIntent.putExtra("ZFB",ZFB);
                    mIntent.putExtra("ZFBRealname",ZFBRealname);
                    startActivity(mIntent);
                }else{
                    //未绑定则跳转至绑定支付宝
                    Intent mIntent = new Intent(getContext(), BindingZFBActivity.class);
                    // Launched for a result so that a return with 101 reruns Refreshpage and,
                    // through it, the binding check, which lets the next tap reach the withdraw
                    // screen.
                    startActivityForResult(mIntent,REQUEST_CODE);
                }
                break;
            case R.id.rl_about://关于我们
                Intent mIntent0 = new Intent(getContext(), AboutActivity.class);
                startActivity(mIntent0);
                break;
            case R.id.layout_service://联系客服
                Intent mIntent = new Intent(getContext(), ServiceActivity.class);
                startActivity(mIntent);
                break;
            case R.id.layout_problem://常见问题
                Intent mIntent1 = new Intent(getContext(), ProblemActivity.class);
                startActivity(mIntent1);
                break;
            case R.id.rl_feedback://意见反馈
                //是否登录
                if(SPUtils.contains(getActivity(),"userinfo")){
                    Intent mIntent2 = new Intent(getContext(), FeedbackActivity.class);
                    startActivity(mIntent2);
                }else{
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit","0");
                    startActivityForResult(intent,REQUEST_CODE);
                }

                break;
            case R.id.layout_earnings://今日预估收入
                Intent mIntent3 = new Intent(getContext(), EarningsActivity.class);
                startActivity(mIntent3);
                break;
            case R.id.tv_login://登录
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("isexit","0");
                startActivityForResult(intent,REQUEST_CODE);
                break;
            // The avatar always opens LoginActivity, as the login text does, without checking the
            // stored login.
            case R.id.iv_avatar://登录
                Intent intentt = new Intent(getContext(), LoginActivity.class);
                intentt.putExtra("isexit","0");
                startActivityForResult(intentt,REQUEST_CODE);
                break;
            case R.id.layout_fans://粉丝
                Intent mIntent4 = new Intent(getContext(), FansActivity.class);
                startActivity(mIntent4);
                break;
            case R.id.layout_attention://我的关注
                //是否登录
                if(SPUtils.contains(getActivity(),"userinfo")){
                    Intent mIntent5 = new Intent(getContext(), AttentionActivity.class);
                    startActivity(mIntent5);
                }else{
                    Intent intent2 = new Intent(getContext(), LoginActivity.class);
                    intent2.putExtra("isexit","0");
                    startActivityForResult(intent2,REQUEST_CODE);
                }

                break;
            case R.id.layout_order://我的订单
                Intent mIntent6 = new Intent(getContext(), OrderActivity.class);
                startActivity(mIntent6);
                break;
            case R.id.layout_invite://邀请好友
                Intent mIntent7 = new Intent(getContext(), InviteFriendActivity.class);
                mIntent7.putExtra("inviteCode", inviteCode);
                startActivity(mIntent7);
                break;
            case R.id.layout_novice://新手指南
                Intent mIntent8 = new Intent(getContext(), NoviceActivity.class);
                startActivity(mIntent8);
                break;
            case R.id.rl_notice://系统通知
                //是否登录
                if(SPUtils.contains(getActivity(),"userinfo")){
                    Intent mIntent9 = new Intent(getContext(), NoticeActivity.class);
                    startActivity(mIntent9);
                }else{
                    Intent intent3 = new Intent(getContext(), LoginActivity.class);
                    intent3.putExtra("isexit","0");
                    startActivityForResult(intent3,REQUEST_CODE);
                }

                break;
            case R.id.btn_copy://复制
                //得到剪贴板管理器
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", inviteCode);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                NToast.shortToast(getContext(), "已复制");
                break;
            case R.id.rl_group://城市经理
                Intent mIntent10 = new Intent(getContext(), GroupActivity.class);
                startActivity(mIntent10);
                break;
            case R.id.tv_sj://申请
                // The tap counts only if the last income reply allowed an upgrade; that callback
                // also set the button background to match.
                if (canUpdate){
                    getSJApplication();
                }
                break;
            case R.id.btn_yaoqing: //邀请
                Intent mIntent11 = new Intent(getContext(), InviteFriendActivity.class);
                mIntent11.putExtra("inviteCode", inviteCode);
                startActivity(mIntent11);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        //根据上面发送过去的请求码来区别
        if (requestCode==REQUEST_CODE&&resultCode==RESULT_CODE)
        {
            Refreshpage();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Chooses between the logged-out panel layout_infos and the user panel. A stored entry that
     * reads back as null is handled the same as having no entry. With a valid user it shows
     * layout_userinfo at once, but layout_mony and layout_info keep their state until the income
     * reply sets them by role.
     */
    private void Refreshpage() {
        if(SPUtils.contains(getActivity(),"userinfo")){
            //在本地中获取userinfo这段字符串
            userinfo = (UserInfo) SPUtils.readObject(getContext(), "userinfo");
            if(userinfo == null){
                layout_mony.setVisibility(View.GONE);
                layout_info.setVisibility(View.GONE);
                layout_userinfo.setVisibility(View.GONE);
                layout_infos.setVisibility(View.VISIBLE);
            }else{
                layout_userinfo.setVisibility(View.VISIBLE);
                layout_infos.setVisibility(View.GONE);
                getUserIncomeInfo();
            }

        }else{
            layout_mony.setVisibility(View.GONE);
            layout_info.setVisibility(View.GONE);
            layout_userinfo.setVisibility(View.GONE);
            layout_infos.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //切换回来都分别显示和隐藏
        if(!hidden){
            Refreshpage();
        }
    }

    /**
     * Shows a loading dialog and posts with no parameters. On success it fills the money and fan
     * figures, the upgrade button and the role-dependent panels, then starts checkUserIsBindZFB.
     * The dialog is closed on both success and failure.
     */
    private void getUserIncomeInfo() {
        //加载等待页面
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(),"加载中...");
        // 发起请求
        HttpHelper.postRequest(getContext(), "https://api.example:10088/duoduo/app/User/getUserIncomeInfo", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public  void success(String response, int id, int resultCode) {
                // 查看请求返回值
                LogUtil.v("\n获取登录用户的今日预估收入，本月预估收入,可提现金额, 粉丝数量",response);
                // Stops when the fragment is no longer attached, since every following step needs
                // the context or the views.
                if (getContext() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                    // The amount is parsed as a double before display, so a reply of 12 shows
                    // "¥12.0" and 3.5 shows "¥3.5".
                    tv_cash_money.setText("¥"+String.valueOf(jsObject.getDouble("cash_money")));
                    // Stores the raw text of cash_money, not the formatted string, under
                    // "app_info".
                    SPUtils.put(getContext(), "app_info", "cash_money", jsObject.getString("cash_money"));
                    tv_month_income.setText("¥"+String.valueOf(jsObject.getDouble("month_income")));
                    tv_day_income.setText("¥"+String.valueOf(jsObject.getDouble("day_income")));
                    tv_fanscount.setText(jsObject.getString("fanscount"));
                    // A value that is neither a boolean nor the text true or false throws here,
                    // and every step below in this try block is skipped.
                    canUpdate = jsObject.getBoolean("canUpdate");
                    if (canUpdate){
                        tv_sj.setBackgroundResource(R.drawable.btn_tixian);
                    }else{
                        tv_sj.setBackgroundResource(R.drawable.btn_tixian_normal);
                    }

                    // role may arrive as a nested object or as a string holding JSON; getString
                    // followed by a new JSONObject handles both forms.
                    JSONObject jobject = new JSONObject(jsObject.getString("role"));
                    tv_role.setText(jobject.getString("description"));
                    roleid = jobject.getString("id");
                    //角色为城市经理，隐藏申请按钮，显示城市经理
                    if (roleid.equals("2")) {    //城市经理
                        tv_sj.setVisibility(View.GONE);
                        rl_group.setVisibility(View.VISIBLE);
                        btn_yaoqing.setVisibility(View.GONE);
                    }else{
                        tv_sj.setVisibility(View.VISIBLE);
                        rl_group.setVisibility(View.GONE);
                        btn_yaoqing.setVisibility(View.GONE);
                    }

                    if (roleid.equals("4")) {
                        layout_mony.setVisibility(View.GONE);
                        layout_info.setVisibility(View.GONE);
                        btn_yaoqing.setVisibility(View.VISIBLE);
                    }else{
                        layout_info.setVisibility(View.VISIBLE);
                        btn_yaoqing.setVisibility(View.GONE);
                        layout_mony.setVisibility(View.VISIBLE);
                    }
                    // Reached only when all parsing above succeeded, so a malformed income reply
                    // leaves the binding fields as they were.
                    checkUserIsBindZFB();
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Fills the three ZFB fields read by the withdraw button. A failed request is ignored and
     * leaves the previous values in place.
     */
    private void checkUserIsBindZFB() {
        // 发起请求
        HttpHelper.postRequest(getContext(), "https://api.example:10088/duoduo/app/User/checkBinds", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public  void success(String response, int id, int resultCode) {
                // 查看请求返回值
                LogUtil.v("\n检查用户是否绑定了支付宝账户",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                    IsZFBBind = jsObject.getBoolean("IsZFBBind");
                    ZFB = jsObject.getString("ZFB");
                    ZFBRealname = jsObject.getString("ZFBRealname");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * 获取用户详情
     *
     */
    private void userDetails() {
        // 发起请求
        HttpHelper.postRequest(getContext(), "https://api.example:10088/duoduo/app/User/userDetail", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public  void success(String response, int id, int resultCode) {
                // 查看请求返回值
                LogUtil.v("\nuserDetails",response);
                if (getContext() == null) return;
                // Only a resultCode of 1 updates the views; other codes are just logged.
                if(resultCode == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject js = new JSONObject(jsonObject.getString("data"));
                        tv_name.setText(js.getString("nickname"));
                        // Kept for the copy and invite buttons as well as shown next to the label.
                        inviteCode = js.getString("inviteCode");
                        tv_pid.setText("邀请码:  "+inviteCode);
                        photo = js.getString("photo");
                        // Uses the head drawable as both placeholder and error image, so a photo
                        // that fails to load shows the default head.
                        GlideUtils.loadImage(getContext(),photo, R.drawable.head, R.drawable.head, img_head);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }

    /** 申请城市经理
     *
     */
    private void getSJApplication() {
        // 发起请求
        HttpHelper.postRequest(getContext(), "https://api.example:10088/duoduo/app/User/getSJApplication", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public  void success(String response, int id, int resultCode) {
                // 查看请求返回值
                LogUtil.v("\ngetSJApplication",response);
                if (getContext() == null) return;
                // With a resultCode of 1 it shows the server's msg and reloads the income data, so
                // canUpdate and the role reflect the application; other codes give no feedback.
                if(resultCode == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(getContext(),jsonObject.getString("msg"));
                            // Runs a full income refresh with its own dialog, which also reruns
                            // the binding check.
                            getUserIncomeInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }

    @Override
    public void onStart() {
        // Runs on every start, including returns from any launched screen, so name, invite code
        // and photo reload whenever a login is stored; onHiddenChanged does not call it.
        super.onStart();
        //先判断是否登录
        if(SPUtils.contains(getActivity(),"userinfo")){
            userDetails();
        }
    }
}
