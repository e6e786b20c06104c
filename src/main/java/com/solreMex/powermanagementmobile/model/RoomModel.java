/*
 * Holds one room's identity, location, device, grouping and appliance data. RoomAdapter reads
 * RoomName to show and filter rows and passes RoomId to the room-information request. The fields
 * mix String, int and long types. Unset number fields read 0 and unset String fields read null.
 */
package com.solreMex.powermanagementmobile.model;

public class RoomModel {

    /**
     * The id is a String, while the other ids here are int or long.
     */
    private String RoomId;
    private String RoomName;
    private String Location;
    private int Status;
    private int RoomType;
    private String DeviceIPAdd;
    private int DeviceStatus;
    /**
     * LocationId, BuildingId and GroupId are long, while FloorId, ModuleId and BiometricsId are
     * int.
     */
    private long LocationId;
    private int ModuleId;
    private int BiometricsId;
    private long BuildingId;
    private int FloorId;
    private long GroupId;
    /**
     * CompleteName is a separate field from RoomName and is not derived from it.
     */
    private String CompleteName;
    /**
     * The three appliance fields are plain ints with no range check in the setters.
     */
    private int ApplianceLights;
    private int AppliancePower;
    private int ApplianceAircon;

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getRoomType() {
        return RoomType;
    }

    public void setRoomType(int roomType) {
        RoomType = roomType;
    }

    public String getDeviceIPAdd() {
        return DeviceIPAdd;
    }

    public void setDeviceIPAdd(String deviceIPAdd) {
        DeviceIPAdd = deviceIPAdd;
    }

    public int getDeviceStatus() {
        return DeviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        DeviceStatus = deviceStatus;
    }

    public int getApplianceLights() {
        return ApplianceLights;
    }

    public void setApplianceLights(int applianceLights) {
        ApplianceLights = applianceLights;
    }

    public int getAppliancePower() {
        return AppliancePower;
    }

    public void setAppliancePower(int appliancePower) {
        AppliancePower = appliancePower;
    }

    public int getApplianceAircon() {
        return ApplianceAircon;
    }

    public void setApplianceAircon(int applianceAircon) {
        ApplianceAircon = applianceAircon;
    }


    public long getLocationId() {
        return LocationId;
    }

    public void setLocationId(long locationId) {
        LocationId = locationId;
    }

    public int getModuleId() {
        return ModuleId;
    }

    public void setModuleId(int moduleId) {
        ModuleId = moduleId;
    }

    public int getBiometricsId() {
        return BiometricsId;
    }

    public void setBiometricsId(int biometricsId) {
        BiometricsId = biometricsId;
    }

    public long getBuildingId() {
        return BuildingId;
    }

    public void setBuildingId(long buildingId) {
        BuildingId = buildingId;
    }

    public int getFloorId() {
        return FloorId;
    }

    public void setFloorId(int floorId) {
        FloorId = floorId;
    }

    public long getGroupId() {
        return GroupId;
    }

    public void setGroupId(long groupId) {
        GroupId = groupId;
    }

    public String getCompleteName() {
        return CompleteName;
    }

    public void setCompleteName(String completeName) {
        CompleteName = completeName;
    }
}
