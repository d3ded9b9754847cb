package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location listener; the stand-in LocationClient calls it
 * on the main thread.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
