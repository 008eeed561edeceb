// Stand-in for Baidu location's BDAbstractLocationListener (com.baidu.location), which the
// registry doesn't serve: told each location a LocationClient delivers.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
