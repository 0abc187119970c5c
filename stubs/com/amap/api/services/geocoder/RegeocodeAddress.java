// Stand-in for the AMap (Gaode) search SDK, which these machines cannot have: the address found for a point; with no place data here it is the point's coordinates, formatted.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    @Override
    public String toString() {
        return formatAddress;
    }
}
