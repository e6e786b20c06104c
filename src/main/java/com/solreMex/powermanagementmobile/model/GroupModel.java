package com.solreMex.powermanagementmobile.model;

/**
 * Group entry as received; Gson fills the fields by name. GroupId is a long, like RoomModel's.
 */
public class GroupModel {
    private long GroupId;
    private String GroupName;

    public long getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }
}
