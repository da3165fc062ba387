// Stand-in for the chat app's share SDK's IUiListener: the answer to a share request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
