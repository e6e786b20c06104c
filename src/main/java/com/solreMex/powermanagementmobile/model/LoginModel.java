/*
 * Holds a login response: a message, whether an OTP step follows, and an expiry. The expiry is
 * kept as a String, so no number parsing happens here.
 */
package com.solreMex.powermanagementmobile.model;

public class LoginModel {

    private String MessageDesc;
    private boolean IsOtpRequired;
    private String ExpireInMinutes;

    public String getMessageDesc() {
        return MessageDesc;
    }

    public void setMessageDesc(String messageDesc) {
        MessageDesc = messageDesc;
    }

    /**
     * The getter keeps the doubled "Is" from the field name.
     */
    public boolean isIsOtpRequired() {
        return IsOtpRequired;
    }

    public void setIsOtpRequired(boolean isOtpRequired) {
        IsOtpRequired = isOtpRequired;
    }

    public String getExpireInMinutes() {
        return ExpireInMinutes;
    }

    public void setExpireInMinutes(String expireInMinutes) {
        ExpireInMinutes = expireInMinutes;
    }
}
