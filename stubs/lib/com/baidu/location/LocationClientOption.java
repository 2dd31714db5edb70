package com.baidu.location;

// Stand-in for the Baidu location SDK's LocationClientOption. The options are accepted as set; the
// platform-backed LocationClient makes one request per start()/requestLocation() and always fills the
// address when a Geocoder is present, so none of them changes what it does.
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpanMillis) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }

    public void setNeedDeviceDirect(boolean needDirect) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
