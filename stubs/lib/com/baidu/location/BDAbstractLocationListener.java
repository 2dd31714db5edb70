package com.baidu.location;

// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives each location result.
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
