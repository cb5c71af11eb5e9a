// Stand-in for the WeChat open SDK (not served): a shared web page link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
