/*
 * Holds one bus location as plain text fields together with the pickup times that belong to it,
 * each a ShuttleStopModel. Nothing here parses or validates values; the String fields start as
 * null.
 */
package com.nordeto.model;

import java.util.ArrayList;

public class BusLocationListModel {

    private String id;
    private String bus_id;
    private String location_name;
    private String location_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBus_id() {
        return bus_id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getLocation_info() {
        return location_info;
    }

    public void setLocation_info(String location_info) {
        this.location_info = location_info;
    }

    /**
     * Returns null until setPickupTimeList is called, because the list field has no initializer.
     */
    public ArrayList<ShuttleStopModel> getPickupTimeList() {
        return pickupTimeList;
    }

    public void setPickupTimeList(ArrayList<ShuttleStopModel> pickupTimeList) {
        this.pickupTimeList = pickupTimeList;
    }

    /**
     * Declared after the accessors but behaves like any other field; the list passed to the setter
     * is stored as given and shared with the caller.
     */
    private ArrayList<ShuttleStopModel> pickupTimeList;
}
