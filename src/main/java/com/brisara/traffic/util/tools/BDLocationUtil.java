package com.brisara.traffic.util.tools;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.brisara.basic.BaseApplication;

public class BDLocationUtil {

    /**
     * @return a client that hands each fix to listener once started
     */
    public static LocationClient getLocationClient(BDAbstractLocationListener listener) {
        // Built on the application context, so the client never holds an activity.
        LocationClient client = new LocationClient(BaseApplication.application);
        client.registerLocationListener(listener);
        // Not started here: the caller calls start(), and later stop().
        return client;
    }
}
