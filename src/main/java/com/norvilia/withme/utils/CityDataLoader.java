/*
 * Builds province-to-city name lists from two bundled JSON assets. loadProvinceCities reads
 * ProvinceData.json and CityData.json through readJsonAsset. It groups city names by province id
 * in a SparseArray, then emits one ProCity per province in the province file's order. Any
 * exception on the way, including a failed asset read, yields an empty list instead.
 */
package com.norvilia.withme.utils;

import android.content.Context;
import android.util.SparseArray;

import com.norvilia.withme.model.CityData;
import com.norvilia.withme.model.ProCity;
import com.norvilia.withme.model.ProvinceData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CityDataLoader {

    public static List<ProCity> loadProvinceCities(Context context){
        try{
            List<ProCity> cities=new ArrayList<ProCity>();
            List<ProvinceData> provinces=readJsonAsset(context, "ProvinceData.json", new TypeToken<List<ProvinceData>>(){}.getType());
            List<CityData> citys=readJsonAsset(context, "CityData.json", new TypeToken<List<CityData>>(){}.getType());
            // Keyed by province id; each list keeps the city names in their CityData.json order.
            SparseArray<ArrayList<String>> pros=new SparseArray<ArrayList<String>>();
            for (int i=0;i<citys.size();i++){
                ArrayList<String> data;
                data=pros.get(citys.get(i).getProID());
                if(data==null){
                    data=new ArrayList<String>();
                    pros.put(citys.get(i).getProID(),data);
                }
                data.add(citys.get(i).getName());
            }

            for (int i=0;i<provinces.size();i++){
                ProCity proCity=new ProCity();
                proCity.setProName(provinces.get(i).getName());
                // A province with no matching cities gets null here, not an empty list.
                proCity.setCities(pros.get(provinces.get(i).getProID()));
                cities.add(proCity);
            }

            return cities;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Returns null when the asset cannot be opened or read. Parse errors thrown by Gson are not
     * caught here and reach the caller.
     */
    public static <T> List<T> readJsonAsset(Context context, String jsonFileName, Type type) {
        InputStreamReader temp=null;
        List<T> data=null;
        try {
            temp=new InputStreamReader(context.getAssets().open(jsonFileName));
            Gson gson=new Gson();
            data=gson.fromJson(temp, type);
            temp.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
