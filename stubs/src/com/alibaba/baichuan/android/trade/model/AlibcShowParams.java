// Stand-in for the shopping-trade SDK's AlibcShowParams: how to show a page. The trade
// service is not here, so nothing reads them.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean backFlag;

    public AlibcShowParams(OpenType openType, boolean backFlag) {
        this.openType = openType;
        this.backFlag = backFlag;
    }
}
