/*
 * Shows a paged list of announcements, each drawn as an image with a date, and opens
 * NoticeDetailsActivity for a tapped item. Pull-to-refresh resets page to 1, and load-more
 * advances page while it is below pages. The callbacks of getMessageByUser use isDropDown to
 * replace or append rows and to choose which animation endRefresh stops. The first page loads in
 * onCreate, after the views and listeners are set up.
 */
package com.lanrolix.duoduo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.bean.NoviceBean;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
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
import org.json.JSONObject;

/**
 * 公告
 */
public class NoticeActivity extends BaseActivity {

	private Button bt_back;
	private ListView list_novice;
	private RelativeLayout rl_title;
	private RefreshLayout mRefreshLayout;
	private List<NoviceBean> list = new ArrayList<>();
	private CommonAdapter adapter;
	/**
	 * Total page count from the last successful response; it stays 0 until then, so an early
	 * load-more fetches nothing.
	 */
	private int pages = 0; // 全部页码数
	private int page = 1; // 当前页码数
	/**
	 * Each gesture sets it before its request, and the callbacks read it when the response
	 * arrives.
	 */
	private boolean isDropDown = true;// 是否是下拉刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initViews();
		initListenes();
		getMessageByUser();
	}
	
	private void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		StatusBarUtil.immersive(this);
		StatusBarUtil.setPaddingSmart(this, rl_title);
		bt_back = (Button) findViewById(R.id.bt_back);
		list_novice = (ListView) findViewById(R.id.list_novice);
		mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		
		list_novice.setAdapter(adapter = new CommonAdapter<NoviceBean>(this, R.layout.item_novice, list) {
            @Override
            protected void convert(ViewHolder viewHolder, NoviceBean item, int position) {
                // The time field is whole seconds scaled by 1000 to milliseconds; the photo uses
                // one drawable for both the loading placeholder and the error image.
                viewHolder.setText(R.id.tv_time, getDateStr(new Date(Long.parseLong(item.time)*1000)));
                ImageView img_logo = viewHolder.getView(R.id.img_logo);
                GlideUtils.loadImage(mContext,item.photo,R.drawable.imgplaceholders2,R.drawable.imgplaceholders2,img_logo);
            }
        });
		
		list_novice.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NoviceBean nbean = list.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passed under "nbean", the key NoticeDetailsActivity reads back.
				bundle.putSerializable("nbean", nbean);
				intent.setClass(NoticeActivity.this, NoticeDetailsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				isDropDown = true;
				page = 1;
				getMessageByUser();
			}
		});
		mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				isDropDown = false;
				// Example: at page 1 of pages 2, page becomes 2 and loads; at page 2 only the
				// load-more animation stops.
				if (page < pages) {
					page++;
					getMessageByUser();
				} else {
					endRefresh();
				}
			}
		});
	}

	private void endRefresh() {
		if (isDropDown) {
			mRefreshLayout.finishRefresh(true);// 传入false表示刷新失败
		} else {
			mRefreshLayout.finishLoadmore(true);// 传入false表示加载失败
		}
	}

	private void initListenes() {
		bt_back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * 公告通知
	 */
	private void getMessageByUser() {
		Map<String, String> mParams = new HashMap<>();
		// Page numbers start at 1 and each request asks for 20 items.
		mParams.put("page_num", String.valueOf(page));
		mParams.put("page_size", "20");
		HttpHelper.postRequest(this, "https://server.example:10088/duoduo/app/Message/getMessageByUser", mParams, new HttpHelper.SetOnRequestResultListenes() {

			@Override
			public void success(String response, int id, int resultCode) {
				LogUtil.v("getMessageByUser",response);
				// Runs before the result code check, so the spinner stops even when resultCode is
				// not 1 and the list is left untouched.
				endRefresh();
				if (resultCode == 1) {
					// Only a refresh clears existing rows, so page 1 replaces the list while later
					// pages append.
					if (isDropDown) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					String data;
					try {
						data = new JSONObject(response).getString("data");
						JSONObject listObject;
						listObject = new JSONObject(data);
						pages = listObject.getInt("pages");
						JSONArray listarray = listObject.getJSONArray("list");
						int count = listarray.length();
						if (listarray != null && count > 0) {
							for (int i = 0; i < count; i++) {
								// Each array element is read back as its JSON text and mapped to a
								// NoviceBean by JsonUtils.
								String s = listarray.getString(i);
								NoviceBean bean = JsonUtils.jsonToObject(s, NoviceBean.class);
								list.add(bean);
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
				// Undoes the load-more increment so a retry asks for the same page.
				if (!isDropDown) {
					page--;
				}
				NToast.shortToast(NoticeActivity.this, "网络已断开,请检查网络设置");
			}
		});
	}
	
	String getDateStr(Date date) {
		String format = "yyyy-MM-dd";
		// A new formatter is built on each call and formats the date as year-month-day.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}
}
