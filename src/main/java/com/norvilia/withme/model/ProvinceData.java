/*
 * Holds one province's name and the ProID that city records point to.
 */
package com.norvilia.withme.model;

/**
 * One province of the ProvinceData.json asset (read by CityDataLoader).
 */
public class ProvinceData {
    private int ProID;
    private String name;

    public int getProID() {
        return ProID;
    }

    public String getName() {
        return name;
    }
}
