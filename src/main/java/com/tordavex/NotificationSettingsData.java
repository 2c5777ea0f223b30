package com.tordavex;

import java.io.Serializable;

/**
 * One notification setting row: its text, whether it is on, and its id
 * (1 = reply received, 2 = feedback requested).
 */
public class NotificationSettingsData implements Serializable {
    String notifText;
    boolean on;
    int notifId;

    public String getNotifText() {
        return notifText;
    }
    public void setNotifText(String notifText) {
        this.notifText = notifText;
    }
    public boolean isOn() {
        return on;
    }
    public void setOn(boolean on) {
        this.on = on;
    }
    public int getNotifId() {
        return notifId;
    }
    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }
}
