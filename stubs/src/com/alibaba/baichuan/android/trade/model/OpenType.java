// Stand-in for the shopping-trade SDK's OpenType: how a page would be opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
