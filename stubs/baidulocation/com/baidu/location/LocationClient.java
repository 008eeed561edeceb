// Stand-in for Baidu location's LocationClient (com.baidu.location), a device service the registry
// doesn't serve. There is no positioning: start() delivers, once, on the main thread, a location
// read from a setting - the system properties location.address / location.latitude /
// location.longitude, else the string resources location_address / location_latitude /
// location_longitude. Without an address setting the address is null; without coordinates they
// are 0. stop() drops a delivery that hasn't happened yet.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable deliver = this::deliver;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        main.removeCallbacks(deliver);
        main.post(deliver);
    }

    public void stop() {
        main.removeCallbacks(deliver);
    }

    private void deliver() {
        BDLocation location = new BDLocation(setting("address"), number(setting("latitude")), number(setting("longitude")));
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private String setting(String name) {
        String value = System.getProperty("location." + name);
        if (value != null) {
            return value;
        }
        int id = context.getResources().getIdentifier("location_" + name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    private static double number(String value) {
        return value == null ? 0 : Double.parseDouble(value.trim());
    }
}
