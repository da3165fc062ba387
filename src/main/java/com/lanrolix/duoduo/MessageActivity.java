/*
 * Shows a paged message list from the server. Pull-to-refresh reloads page 1 and load-more fetches
 * the next page. Both gestures set isDropDown and page before calling getUserOtherMessage, whose
 * callbacks read isDropDown to decide whether to clear or append and which animation endRefresh
 * stops. Each row shows a date, title, content and an avatar chosen by the item's type, and
 * tapping a row passes the item to MessageDetailsActivity. Loading starts in onStart, not
 * onCreate, and only when saved user info exists, so each return to the screen reloads page 1.
 */
package com.lanrolix.duoduo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.bean.NoviceBean;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.RoundImageView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 *
 */
public class MessageActivity extends BaseActivity {

	private Button bt_back,btn_add;
	private RelativeLayout rl_title;
	private ListView list_novice;
	private RefreshLayout mRefreshLayout;
	private final String TAG = this.getClass().getSimpleName();
	private List<NoviceBean> list = new ArrayList<>();
	private CommonAdapter adapter;
	/**
	 * Total page count from the last successful response; it stays 0 until one arrives, so any
	 * load-more before then ends at once.
	 */
	private int pages = 0; // 全部页码数
	private int page = 1; // 当前页码数
	/**
	 * True for a pull-to-refresh or onStart reload, false for load-more; the response callbacks
	 * rely on it to replace or append rows.
	 */
	private boolean isDropDown = true;// 是否是下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
		initListenes();
	}

	private void initViews() {
		bt_back = (Button) findViewById(R.id.bt_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		StatusBarUtil.immersive(this);// 沉浸式状态栏
		StatusBarUtil.setPaddingSmart(this, rl_title);

		list_novice = (ListView) findViewById(R.id.list_novice);
		mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

		list_novice.setAdapter(adapter = new CommonAdapter<NoviceBean>(this, R.layout.item_othermessage, list) {
			@Override
			protected void convert(ViewHolder viewHolder, NoviceBean item, int position) {
				// The time field is parsed as whole seconds and scaled to milliseconds before
				// formatting, e.g. "1000" becomes 1000000 ms; a non-numeric value throws from
				// parseLong.
				viewHolder.setText(R.id.tv_time, getDateStr(new Date(Long.parseLong(item.getTime())*1000)));
				viewHolder.setText(R.id.tv_content, item.getContent());
				viewHolder.setText(R.id.tv_title, item.getTitle());
				RoundImageView iv_head = viewHolder.getView(R.id.iv_head);
				// Types "xt" and "yh" read the photo URL from the item's user JSON string, using
				// the head drawable as both placeholder and error image; "tx" uses a fixed
				// drawable; any other type sets no image here.
				if (item.getType().equals("xt")){
					try {
						JSONObject jsonObject = new JSONObject(item.getUser());
						GlideUtils.loadImage(MessageActivity.this,jsonObject.getString("photo"),R.drawable.head,R.drawable.head,iv_head);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else if (item.getType().equals("tx")){
					iv_head.setImageResource(R.drawable.earnings);
				}else if (item.getType().equals("yh")){
					try {
						JSONObject jsonObject = new JSONObject(item.getUser());
						GlideUtils.loadImage(MessageActivity.this,jsonObject.getString("photo"),R.drawable.head,R.drawable.head,iv_head);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		list_novice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				NoviceBean message = list.get(position);
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, MessageDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The clicked item is passed whole as a Serializable under the key "slist".
				bundle.putSerializable("slist", message);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				isDropDown = true;
				page = 1;
				getUserOtherMessage();
			}
		});
		mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				isDropDown = false;
				// Example: with pages 3, page 2 moves to 3 and fetches it; at page 3 nothing is
				// fetched and only the load-more animation is stopped.
				if (page < pages) {
					page++;
					getUserOtherMessage();
				} else {
					endRefresh();
				}
			}
		});
	}

	/**
	 * Stops whichever animation the current request started, chosen by isDropDown; it runs on
	 * success, on failure and when no further page exists.
	 */
	private void endRefresh() {
		if (isDropDown) {
			mRefreshLayout.finishRefresh(true);// 传入false表示刷新失败
		} else {
			mRefreshLayout.finishLoadmore(true);// 传入false表示加载失败
		}
	}

	private void initListenes() {
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(MessageActivity.this, SendMessageActivity.class);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 系统通知
	 */
	private void getUserOtherMessage() {
		Map<String, String> mParams = new HashMap<>();
		// Page numbers start at 1 and each request asks for 20 items.
		mParams.put("page_num", String.valueOf(page));
		mParams.put("page_size", "20");
		HttpHelper.postRequest(this, "https://server.example:10088/duoduo/app/Message/getUserOtherMessage", mParams, new HttpHelper.SetOnRequestResultListenes() {

			@Override
			public void success(String response, int id, int resultCode) {
				LogUtil.v("getUserOtherMessage",response);
				// The animation stops before resultCode is checked, so a code other than 1 still
				// ends the spinner but leaves the list unchanged.
				endRefresh();
				if (resultCode == 1) {
					// Only a refresh empties the list, so page 1 replaces old rows while later
					// pages append to them.
					if (isDropDown) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					String data;
					try {
						data = new JSONObject(response).getString("data");
						JSONObject listObject;
						listObject = new JSONObject(data);
						// The data field is read as a string and parsed again, and it must hold a
						// pages count and a list array.
						pages = listObject.getInt("pages");
						JSONArray listarray = listObject.getJSONArray("list");
						int count = listarray.length();
						if (listarray != null && count > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject jo = (JSONObject) listarray.get(i);
								NoviceBean message = new NoviceBean();
								message.setContent(jo.getString("content"));
								message.setTime(jo.getString("time"));
								message.setTitle(jo.getString("title"));
								message.setType(jo.getString("type"));
								message.setUser(jo.getString("user"));
								list.add(message);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void fail(Call call, Exception e, int id) {
				endRefresh();
				// A failed load-more undoes the page++ from onLoadmore so the next try asks for
				// the same page.
				if (!isDropDown) {
					page--;
				}
				NToast.shortToast(MessageActivity.this, "网络已断开,请检查网络设置");
			}
		});
	}

	String getDateStr(Date date) {
		String format = "yyyy-MM-dd";
		// A new formatter is built on each call and gives year-month-day in the default locale and
		// time zone.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads page 1 on every start, but only when preferences hold a "userinfo" entry.
		if (SPUtils.contains(this,"userinfo")){
			isDropDown = true;
			page = 1;
			getUserOtherMessage();
		}

	}

}
