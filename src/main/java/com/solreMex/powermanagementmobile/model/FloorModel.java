/*
 * Holds a floor's numeric id and its description.
 */
package com.solreMex.powermanagementmobile.model;

public class FloorModel {
    private int FloorId;
    private String FloorDesc;

    public int getFloorId() {
        return FloorId;
    }

    public void setFloorId(int floorId) {
        FloorId = floorId;
    }

    public String getFloorDesc() {
        return FloorDesc;
    }

    public void setFloorDesc(String floorDesc) {
        FloorDesc = floorDesc;
    }
}
