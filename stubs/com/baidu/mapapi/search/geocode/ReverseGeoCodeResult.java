// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address detail of a point (the stand-in knows no place names, so the city is empty).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final AddressComponent mAddressDetail;

    ReverseGeoCodeResult(AddressComponent addressDetail) {
        mAddressDetail = addressDetail;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public static class AddressComponent {
        public String city;
    }
}
