// Stand-in for the shopping-trade SDK's AlibcLoginCallback: the outcome of a sign-in.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int code);

    void onFailure(int code, String msg);
}
