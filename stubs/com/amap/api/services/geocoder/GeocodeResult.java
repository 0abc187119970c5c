// Stand-in for the AMap (Gaode) search SDK, which these machines cannot have: the answer to a forward-geocoding request, which nothing here makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
