/*
 * Holds one city's name and the ProID that links it to a province record.
 */
package com.norvilia.withme.model;

/**
 * One city of the CityData.json asset, tied to its province by ProID (read by CityDataLoader).
 */
public class CityData {
    private int ProID;
    private String name;

    public int getProID() {
        return ProID;
    }

    public String getName() {
        return name;
    }
}
