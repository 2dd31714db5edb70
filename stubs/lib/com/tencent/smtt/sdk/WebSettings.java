package com.tencent.smtt.sdk;

// Stand-in for the X5 SDK's WebSettings: the platform android.webkit.WebSettings of the WebView, with every
// setting handed on to it. It extends the platform class because the X5 WebView here is a platform WebView
// and its getSettings() must keep the platform return type.
public class WebSettings extends android.webkit.WebSettings {
    private final android.webkit.WebSettings platform;

    WebSettings(android.webkit.WebSettings platform) {
        this.platform = platform;
    }

    @Override
    public void setNavDump(boolean value) {
        platform.setNavDump(value);
    }

    @Override
    public boolean getNavDump() {
        return platform.getNavDump();
    }

    @Override
    public void setSupportZoom(boolean value) {
        platform.setSupportZoom(value);
    }

    @Override
    public boolean supportZoom() {
        return platform.supportZoom();
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean value) {
        platform.setMediaPlaybackRequiresUserGesture(value);
    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return platform.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public void setBuiltInZoomControls(boolean value) {
        platform.setBuiltInZoomControls(value);
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return platform.getBuiltInZoomControls();
    }

    @Override
    public void setDisplayZoomControls(boolean value) {
        platform.setDisplayZoomControls(value);
    }

    @Override
    public boolean getDisplayZoomControls() {
        return platform.getDisplayZoomControls();
    }

    @Override
    public void setAllowFileAccess(boolean value) {
        platform.setAllowFileAccess(value);
    }

    @Override
    public boolean getAllowFileAccess() {
        return platform.getAllowFileAccess();
    }

    @Override
    public void setAllowContentAccess(boolean value) {
        platform.setAllowContentAccess(value);
    }

    @Override
    public boolean getAllowContentAccess() {
        return platform.getAllowContentAccess();
    }

    @Override
    public void setLoadWithOverviewMode(boolean value) {
        platform.setLoadWithOverviewMode(value);
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return platform.getLoadWithOverviewMode();
    }

    @Override
    public void setEnableSmoothTransition(boolean value) {
        platform.setEnableSmoothTransition(value);
    }

    @Override
    public boolean enableSmoothTransition() {
        return platform.enableSmoothTransition();
    }

    @Override
    public void setUseWebViewBackgroundForOverscrollBackground(boolean value) {
        platform.setUseWebViewBackgroundForOverscrollBackground(value);
    }

    @Override
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return platform.getUseWebViewBackgroundForOverscrollBackground();
    }

    @Override
    public void setSaveFormData(boolean value) {
        platform.setSaveFormData(value);
    }

    @Override
    public boolean getSaveFormData() {
        return platform.getSaveFormData();
    }

    @Override
    public void setSavePassword(boolean value) {
        platform.setSavePassword(value);
    }

    @Override
    public boolean getSavePassword() {
        return platform.getSavePassword();
    }

    @Override
    public void setTextZoom(int value) {
        platform.setTextZoom(value);
    }

    @Override
    public int getTextZoom() {
        return platform.getTextZoom();
    }

    @Override
    public void setAcceptThirdPartyCookies(boolean value) {
        platform.setAcceptThirdPartyCookies(value);
    }

    @Override
    public boolean getAcceptThirdPartyCookies() {
        return platform.getAcceptThirdPartyCookies();
    }

    @Override
    public void setDefaultZoom(ZoomDensity value) {
        platform.setDefaultZoom(value);
    }

    @Override
    public ZoomDensity getDefaultZoom() {
        return platform.getDefaultZoom();
    }

    @Override
    public void setLightTouchEnabled(boolean value) {
        platform.setLightTouchEnabled(value);
    }

    @Override
    public boolean getLightTouchEnabled() {
        return platform.getLightTouchEnabled();
    }

    @Override
    public void setUserAgent(int value) {
        platform.setUserAgent(value);
    }

    @Override
    public int getUserAgent() {
        return platform.getUserAgent();
    }

    @Override
    public void setUseWideViewPort(boolean value) {
        platform.setUseWideViewPort(value);
    }

    @Override
    public boolean getUseWideViewPort() {
        return platform.getUseWideViewPort();
    }

    @Override
    public void setSupportMultipleWindows(boolean value) {
        platform.setSupportMultipleWindows(value);
    }

    @Override
    public boolean supportMultipleWindows() {
        return platform.supportMultipleWindows();
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm value) {
        platform.setLayoutAlgorithm(value);
    }

    @Override
    public LayoutAlgorithm getLayoutAlgorithm() {
        return platform.getLayoutAlgorithm();
    }

    @Override
    public void setStandardFontFamily(String value) {
        platform.setStandardFontFamily(value);
    }

    @Override
    public String getStandardFontFamily() {
        return platform.getStandardFontFamily();
    }

    @Override
    public void setFixedFontFamily(String value) {
        platform.setFixedFontFamily(value);
    }

    @Override
    public String getFixedFontFamily() {
        return platform.getFixedFontFamily();
    }

    @Override
    public void setSansSerifFontFamily(String value) {
        platform.setSansSerifFontFamily(value);
    }

    @Override
    public String getSansSerifFontFamily() {
        return platform.getSansSerifFontFamily();
    }

    @Override
    public void setSerifFontFamily(String value) {
        platform.setSerifFontFamily(value);
    }

    @Override
    public String getSerifFontFamily() {
        return platform.getSerifFontFamily();
    }

    @Override
    public void setCursiveFontFamily(String value) {
        platform.setCursiveFontFamily(value);
    }

    @Override
    public String getCursiveFontFamily() {
        return platform.getCursiveFontFamily();
    }

    @Override
    public void setFantasyFontFamily(String value) {
        platform.setFantasyFontFamily(value);
    }

    @Override
    public String getFantasyFontFamily() {
        return platform.getFantasyFontFamily();
    }

    @Override
    public void setMinimumFontSize(int value) {
        platform.setMinimumFontSize(value);
    }

    @Override
    public int getMinimumFontSize() {
        return platform.getMinimumFontSize();
    }

    @Override
    public void setMinimumLogicalFontSize(int value) {
        platform.setMinimumLogicalFontSize(value);
    }

    @Override
    public int getMinimumLogicalFontSize() {
        return platform.getMinimumLogicalFontSize();
    }

    @Override
    public void setDefaultFontSize(int value) {
        platform.setDefaultFontSize(value);
    }

    @Override
    public int getDefaultFontSize() {
        return platform.getDefaultFontSize();
    }

    @Override
    public void setDefaultFixedFontSize(int value) {
        platform.setDefaultFixedFontSize(value);
    }

    @Override
    public int getDefaultFixedFontSize() {
        return platform.getDefaultFixedFontSize();
    }

    @Override
    public void setLoadsImagesAutomatically(boolean value) {
        platform.setLoadsImagesAutomatically(value);
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return platform.getLoadsImagesAutomatically();
    }

    @Override
    public void setBlockNetworkImage(boolean value) {
        platform.setBlockNetworkImage(value);
    }

    @Override
    public boolean getBlockNetworkImage() {
        return platform.getBlockNetworkImage();
    }

    @Override
    public void setBlockNetworkLoads(boolean value) {
        platform.setBlockNetworkLoads(value);
    }

    @Override
    public boolean getBlockNetworkLoads() {
        return platform.getBlockNetworkLoads();
    }

    @Override
    public void setJavaScriptEnabled(boolean value) {
        platform.setJavaScriptEnabled(value);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean value) {
        platform.setAllowUniversalAccessFromFileURLs(value);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean value) {
        platform.setAllowFileAccessFromFileURLs(value);
    }

    @Override
    public void setPluginsEnabled(boolean value) {
        platform.setPluginsEnabled(value);
    }

    @Override
    public void setPluginState(PluginState value) {
        platform.setPluginState(value);
    }

    @Override
    public void setDatabasePath(String value) {
        platform.setDatabasePath(value);
    }

    @Override
    public void setGeolocationDatabasePath(String value) {
        platform.setGeolocationDatabasePath(value);
    }

    @Override
    public void setDatabaseEnabled(boolean value) {
        platform.setDatabaseEnabled(value);
    }

    @Override
    public void setDomStorageEnabled(boolean value) {
        platform.setDomStorageEnabled(value);
    }

    @Override
    public boolean getDomStorageEnabled() {
        return platform.getDomStorageEnabled();
    }

    @Override
    public String getDatabasePath() {
        return platform.getDatabasePath();
    }

    @Override
    public boolean getDatabaseEnabled() {
        return platform.getDatabaseEnabled();
    }

    @Override
    public void setGeolocationEnabled(boolean value) {
        platform.setGeolocationEnabled(value);
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return platform.getJavaScriptEnabled();
    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return platform.getAllowUniversalAccessFromFileURLs();
    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return platform.getAllowFileAccessFromFileURLs();
    }

    @Override
    public boolean getPluginsEnabled() {
        return platform.getPluginsEnabled();
    }

    @Override
    public PluginState getPluginState() {
        return platform.getPluginState();
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        platform.setJavaScriptCanOpenWindowsAutomatically(value);
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return platform.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public void setDefaultTextEncodingName(String value) {
        platform.setDefaultTextEncodingName(value);
    }

    @Override
    public String getDefaultTextEncodingName() {
        return platform.getDefaultTextEncodingName();
    }

    @Override
    public void setUserAgentString(String value) {
        platform.setUserAgentString(value);
    }

    @Override
    public String getUserAgentString() {
        return platform.getUserAgentString();
    }

    @Override
    public void setNeedInitialFocus(boolean value) {
        platform.setNeedInitialFocus(value);
    }

    @Override
    public void setRenderPriority(RenderPriority value) {
        platform.setRenderPriority(value);
    }

    @Override
    public void setCacheMode(int value) {
        platform.setCacheMode(value);
    }

    @Override
    public int getCacheMode() {
        return platform.getCacheMode();
    }

    @Override
    public void setMixedContentMode(int value) {
        platform.setMixedContentMode(value);
    }

    @Override
    public int getMixedContentMode() {
        return platform.getMixedContentMode();
    }

    @Override
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean value) {
        platform.setVideoOverlayForEmbeddedEncryptedVideoEnabled(value);
    }

    @Override
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return platform.getVideoOverlayForEmbeddedEncryptedVideoEnabled();
    }

    @Override
    public void setOffscreenPreRaster(boolean value) {
        platform.setOffscreenPreRaster(value);
    }

    @Override
    public boolean getOffscreenPreRaster() {
        return platform.getOffscreenPreRaster();
    }

    @Override
    public void setSafeBrowsingEnabled(boolean value) {
        platform.setSafeBrowsingEnabled(value);
    }

    @Override
    public boolean getSafeBrowsingEnabled() {
        return platform.getSafeBrowsingEnabled();
    }

    @Override
    public void setDisabledActionModeMenuItems(int value) {
        platform.setDisabledActionModeMenuItems(value);
    }

    @Override
    public int getDisabledActionModeMenuItems() {
        return platform.getDisabledActionModeMenuItems();
    }
}
