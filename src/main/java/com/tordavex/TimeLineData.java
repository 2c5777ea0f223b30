package com.tordavex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One timeline entry. The fields are private except attachments and isRTL, which are
 * package-private and can be written directly from com.tordavex.
 */
public class TimeLineData implements Serializable{
    /**
     * time and Date are separate fields with separate accessors. Neither is derived from the
     * other.
     */
    private String time,Date,ProfileName,RepliedBy,ThumbPic,Message,WeekInfo;
    /**
     * Null until setAttachments is called. The caller's list is kept by reference, so later
     * changes to it show in getAttachments.
     */
    ArrayList<AddAttachmentData> attachments;
    /**
     * Starts false and is read through isBlueColor.
     */
    private boolean IsBlueColor;
    /**
     * Both start at 0, so an unset score or user id reads as 0.
     */
    private int FeedbackScore,UserId;
    boolean isRTL;

    public boolean getIsRTL() {
        return isRTL;
    }

    public void setIsRTL(boolean RTL) {
        isRTL = RTL;
    }
    /**
     * @return the date
     */
    public String getDate() {
        return Date;
    }
    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        Date = date;
    }
    /**
     * @return the feedbackScore
     */
    public int getFeedbackScore() {
        return FeedbackScore;
    }
    /**
     * @param feedbackScore the feedbackScore to set
     */
    public void setFeedbackScore(int feedbackScore) {
        FeedbackScore = feedbackScore;
    }
    /**
     * @return the profileName
     */
    public String getProfileName() {
        return ProfileName;
    }
    /**
     * @param profileName the profileName to set
     */
    public void setProfileName(String profileName) {
        ProfileName = profileName;
    }
    /**
     * @return the repliedBy
     */
    public String getRepliedBy() {
        return RepliedBy;
    }
    /**
     * @param repliedBy the repliedBy to set
     */
    public void setRepliedBy(String repliedBy) {
        RepliedBy = repliedBy;
    }
    /**
     * @return the thumbPic
     */
    public String getThumbPic() {
        return ThumbPic;
    }
    /**
     * @param thumbPic the thumbPic to set
     */
    public void setThumbPic(String thumbPic) {
        ThumbPic = thumbPic;
    }
    /**
     * @return the weekInfo
     */
    public String getWeekInfo() {
        return WeekInfo;
    }
    /**
     * @param weekInfo the weekInfo to set
     */
    public void setWeekInfo(String weekInfo) {
        WeekInfo = weekInfo;
    }

    public ArrayList<AddAttachmentData> getAttachments() { return attachments; }

    public void setAttachments(ArrayList<AddAttachmentData> attachments) { this.attachments = attachments; }
    /**
     * @return the message
     */
    public String getMessage() {
        return Message;
    }
    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        Message = message;
    }
    /**
     * @return the userId
     */
    public int getUserId() {
        return UserId;
    }
    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        UserId = userId;
    }
    /**
     * @return the isBlueColor
     */
    public boolean isBlueColor() {
        return IsBlueColor;
    }
    /**
     * @param isBlueColor the isBlueColor to set
     */
    public void setBlueColor(boolean isBlueColor) {
        IsBlueColor = isBlueColor;
    }

    /**
     * Returns the lowercase time field, not Date.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
