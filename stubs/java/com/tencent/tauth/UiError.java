// Stand-in for the Tencent QQ open SDK (not served): the error type of IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
