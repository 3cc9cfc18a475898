package com.rendanix.aoyuandata.bean.home;

/**
 * A place with coordinates: the located city, or a community with the id of its city.
 */
public class CityBean {
    private String name;
    private double longitude;
    private double latitude;
    private int id;

    public CityBean(String name, double longitude, double latitude) {
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getCityID() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
