package com.tencent.smtt.sdk;

// Stand-in for the X5 SDK's WebChromeClient. The app only passes a plain instance, which
// WebView.setWebChromeClient turns into a default platform WebChromeClient.
public class WebChromeClient {
}
