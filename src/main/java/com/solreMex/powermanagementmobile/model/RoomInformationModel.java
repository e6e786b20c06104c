/*
 * Holds the details of one room: biometric device data, teacher, schedule, clock times, status,
 * relay and module. Every field is a String, ids and times included, so any parsing or formatting
 * is left to the code that reads them. A field that is never set reads as null.
 */
package com.solreMex.powermanagementmobile.model;

public class RoomInformationModel {
    private String Biometric;
    private String BiometricIp;
    private String BiometricId;
    private String TeacherImage;
    private String TeacherName;
    /**
     * RoomId is a String here, the same type RoomModel uses, so the two can be compared directly.
     */
    private String RoomId;
    private String RoomName;
    private String CurrentSchedule;
    /**
     * ClockIn and ClockOut are kept as text, in whatever form they were set.
     */
    private String ClockIn;
    private String ClockOut;
    /**
     * Status is a String here, while RoomModel holds its status as an int.
     */
    private String Status;
    private String RelayId;
    private String ModuleName;
    private String ModuleIP;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getCurrentSchedule() {
        return CurrentSchedule;
    }

    public void setCurrentSchedule(String currentSchedule) {
        CurrentSchedule = currentSchedule;
    }

    public String getClockIn() {
        return ClockIn;
    }

    public void setClockIn(String clockIn) {
        ClockIn = clockIn;
    }

    public String getClockOut() {
        return ClockOut;
    }

    public void setClockOut(String clockOut) {
        ClockOut = clockOut;
    }


    public String getBiometric() {
        return Biometric;
    }

    public void setBiometric(String biometric) {
        Biometric = biometric;
    }

    public String getBiometricIp() {
        return BiometricIp;
    }

    public void setBiometricIp(String biometricIp) {
        BiometricIp = biometricIp;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public String getBiometricId() {
        return BiometricId;
    }

    public void setBiometricId(String biometricId) {
        BiometricId = biometricId;
    }

    public String getTeacherImage() {
        return TeacherImage;
    }

    public void setTeacherImage(String teacherImage) {
        TeacherImage = teacherImage;
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public String getRelayId() {
        return RelayId;
    }

    public void setRelayId(String relayId) {
        RelayId = relayId;
    }

    public String getModuleName() {
        return ModuleName;
    }

    public void setModuleName(String moduleName) {
        ModuleName = moduleName;
    }

    public String getModuleIP() {
        return ModuleIP;
    }

    public void setModuleIP(String moduleIP) {
        ModuleIP = moduleIP;
    }
}
