// Stand-in for the shopping-trade SDK's AlibcTradeResult: a successful trade's outcome.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {

    public AlibcResultType resultType;
}
