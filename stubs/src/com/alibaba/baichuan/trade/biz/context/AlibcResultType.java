// Stand-in for the shopping-trade SDK's AlibcResultType: what a successful trade did.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART,
    TYPEPAY
}
