package com.solreMex.powermanagementmobile.model;

/**
 * Location entry as received; Gson fills the fields by name. LocationId is a long, like RoomModel's.
 */
public class LocationModel {
    private long LocationId;
    private String LocationName;

    public long getLocationId() {
        return LocationId;
    }

    public String getLocationName() {
        return LocationName;
    }
}
