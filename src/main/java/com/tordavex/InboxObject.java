package com.tordavex;

import java.io.Serializable;

/**
 * Dialogue Inbox Holder class
 *
 */
public class InboxObject implements Serializable {
    /**
     * None of these ints has a marker for "unset", so a field that was never set reads as 0 and
     * looks the same as a real 0.
     */
    int caseID, corpNo, feedbackScore, dialogStatus;
    /**
     * Dates and ages are kept as strings exactly as set. No parsing or formatting happens here.
     */
    String date,deptName,dialogDescription,dialogAge,
            lastUpdateDate,dialogTitle,profilePicURL;
    /**
     * These start false. Their getters use the getIs prefix, unlike isFeedback and
     * isFeedbackResubmit below, so the naming of the getters differs across the class.
     */
    boolean isArchived,isUpdated,isReplyEnabled;
    /**
     * mergeDialogueCaseID, caseOwner and the other ints default to 0 until their setters are
     * called.
     */
    int dialogueCategory,dialogType,submissionType,mergeDialogueCaseID,caseEntryPoint
            ,caseOwner,caseCommunicationId;

    /**
     * Time and updatedTime are separate from date and lastUpdateDate. Setting one never changes
     * another, so callers must keep them consistent themselves.
     */
    String  Time,updatedTime;
    /**
     * isRTL is exposed through getIsRTL and setIsRTL, not isRTL and setRTL.
     */
    boolean isFeedback,isFeedbackResubmit, isRTL;

    public boolean getIsRTL() {
        return isRTL;
    }

    public void setIsRTL(boolean RTL) {
        isRTL = RTL;
    }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public int getCaseEntryPoint() { return caseEntryPoint; }

    public void setCaseEntryPoint(int caseEntryPoint) { this.caseEntryPoint = caseEntryPoint; }

    public int getCaseOwner() { return caseOwner; }

    public void setCaseOwner(int caseOwner) { this.caseOwner = caseOwner; }

    public int getSubmissionType() { return submissionType; }

    public void setSubmissionType(int submissionType) { this.submissionType = submissionType; }

    public String getUpdatedTime() { return updatedTime; }

    public void setUpdatedTime(String updatedTime) { this.updatedTime = updatedTime; }

    public boolean isFeedback() { return isFeedback; }

    public void setFeedback(boolean feedback) { isFeedback = feedback; }

    public boolean isFeedbackResubmit() { return isFeedbackResubmit; }

    public void setFeedbackResubmit(boolean feedbackResubmit) { isFeedbackResubmit = feedbackResubmit; }

    /**
     * @return the dialogType
     */
    public int getDialogType() {
        return dialogType;
    }
    /**
     * @param dialogType the dialogType to set
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }
    /**
     * @return the dialogueCategory
     */
    public int getDialogueCategory() {
        return dialogueCategory;
    }
    /**
     * @param dialogueCategory the dialogueCategory to set
     */
    public void setDialogueCategory(int dialogueCategory) {
        this.dialogueCategory = dialogueCategory;
    }
    /**
     * @return the caseCommunicationId
     */
    public int getCaseCommunicationId() {
        return caseCommunicationId;
    }
    /**
     * @param caseCommunicationId the caseCommunicationId to set
     */
    public void setCaseCommunicationId(int caseCommunicationId) {
        this.caseCommunicationId = caseCommunicationId;
    }
    /**
     * @return the caseID
     */
    public int getCaseID() {
        return caseID;
    }
    /**
     * @param caseID the caseID to set
     */
    public void setCaseID(int caseID) {
        this.caseID = caseID;
    }
    /**
     * @return the corpNo
     */
    public int getCorpNo() {
        return corpNo;
    }
    /**
     * @param corpNo the corpNo to set
     */
    public void setCorpNo(int corpNo) {
        this.corpNo = corpNo;
    }
    /**
     * @return the deptName
     */
    public String getDeptName() {
        return deptName;
    }
    /**
     * @param deptName the deptName to set
     */
    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
    /**
     * @return the dialogDescription
     */
    public String getDialogDescription() {
        return dialogDescription;
    }
    /**
     * @param dialogDescription the dialogDescription to set
     */
    public void setDialogDescription(String dialogDescription) {
        this.dialogDescription = dialogDescription;
    }
    /**
     * @return the dialogAge
     */
    public String getDialogAge() {
        return dialogAge;
    }
    /**
     * @param dialogAge the dialogAge to set
     */
    public void setDialogAge(String dialogAge) {
        this.dialogAge = dialogAge;
    }
    /**
     * @return the feedbackScore
     */
    public int getFeedbackScore() {
        return feedbackScore;
    }
    /**
     * @param feedbackScore the feedbackScore to set
     */
    public void setFeedbackScore(int feedbackScore) {
        this.feedbackScore = feedbackScore;
    }
    /**
     * @return the isArchived
     */
    public boolean getIsArchived() {
        return isArchived;
    }
    /**
     * @param isArchived the isArchived to set
     */
    public void setIsArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }
    /**
     * @return the isUpdated
     */
    public boolean getIsUpdated() {
        return isUpdated;
    }
    /**
     * @param isUpdated the isUpdated to set
     */
    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }
    /**
     * @return the lastUpdateDate
     */
    public String getLastUpdateDate() {
        return lastUpdateDate;
    }
    /**
     * @param lastUpdateDate the lastUpdateDate to set
     */
    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * @return the dialogTitle
     */
    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * @param dialogTitle the dialogTitle to set
     */
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * @return the isReplyEnabled
     */
    public boolean getIsReplyEnabled() {
        return isReplyEnabled;
    }

    /**
     * @param isReplyEnabled the isReplyEnabled to set
     */
    public void setIsReplyEnabled(boolean isReplyEnabled) {
        this.isReplyEnabled = isReplyEnabled;
    }

    /**
     * @return the profilePicURL
     */
    public String getProfilePicURL() {
        return profilePicURL;
    }

    /**
     * @param profilePicURL the profilePicURL to set
     */
    public void setProfilePicURL(String profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    /**
     * @return the dialogStatus
     */
    public int getDialogStatus() {
        return dialogStatus;
    }

    /**
     * @param dialogStatus the dialogStatus to set
     */
    public void setDialogStatus(int dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    /**
     * @return the mergeDialogueCaseID
     */
    public int getMergeDialogueCaseID() {
        return mergeDialogueCaseID;
    }

    /**
     * @param mergeDialogueCaseID the mergeDialogueCaseID to set
     */
    public void setMergeDialogueCaseID(int mergeDialogueCaseID) {
        this.mergeDialogueCaseID = mergeDialogueCaseID;
    }


    /**
     * Reads the field Time, with a capital T, which is the field setTime writes.
     */
    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

}
