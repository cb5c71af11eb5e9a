// Stand-in for the Tencent QQ open SDK (not served): share result listener (never called here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
