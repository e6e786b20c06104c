package com.solreMex.powermanagementmobile.model;

/**
 * Building entry as received; Gson fills the fields by name. BuildingId is a long, like RoomModel's.
 */
public class BuildingModel {
    private long BuildingId;
    private String BuildingName;

    public long getBuildingId() {
        return BuildingId;
    }

    public String getBuildingName() {
        return BuildingName;
    }
}
