// Stand-in for Baidu location's BDLocation (com.baidu.location), which the registry doesn't serve:
// the address and coordinates a LocationClient delivers.
package com.baidu.location;

public class BDLocation {
    private final String address;
    private final double latitude;
    private final double longitude;

    public BDLocation(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The address, or null when the setting names none. */
    public String getAddress() {
        // Returns a String here; Baidu's BDLocation.getAddress returns an Address object.
        return address;
    }

    public String getAddrStr() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
