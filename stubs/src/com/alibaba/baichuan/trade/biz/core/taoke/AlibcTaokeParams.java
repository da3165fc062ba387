// Stand-in for the shopping-trade SDK's AlibcTaokeParams: the referral parameters of a trade.
// The app passes none (null), so the stand-in holds nothing.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
}
