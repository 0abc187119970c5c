/*
 * Pairs a province name with a list of its city names.
 */
package com.norvilia.withme.model;

import java.util.ArrayList;

/**
 * A province name with the names of its cities (built by CityDataLoader).
 */
public class ProCity {
    private String proName;
    private ArrayList<String> cities;

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public ArrayList<String> getCities() {
        return cities;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getCities.
     */
    public void setCities(ArrayList<String> cities) {
        this.cities = cities;
    }
}
