// Stand-in for the shopping-trade SDK's AlibcTrade. The trade service is not rebuilt: show()
// keeps the page's URL (getLastUrl(), for tests) and answers the callback's onFailure.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    /** The code given to onFailure: the trade service is not available. */
    public static final int CODE_UNAVAILABLE = -1;

    private static String lastUrl;

    /** The URL of the last page show() was asked to open. */
    public static String getLastUrl() {
        return lastUrl;
    }

    public static int show(Activity activity, AlibcPage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> exParams,
                           AlibcTradeCallback callback) {
        lastUrl = page.getUrl();
        callback.onFailure(CODE_UNAVAILABLE, "交易服务不可用");
        return CODE_UNAVAILABLE;
    }
}
