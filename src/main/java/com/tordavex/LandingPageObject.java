/*
 * Carries the identifiers, name, picture string and connection flag of one landing page in
 * package-private fields, which the accessors read and write with no checks. SchoolInfoObject
 * groups a list of these under one school.
 */
package com.tordavex;

import java.io.Serializable;

/**
 * School LandingPages Holder class
 *
 */
public class LandingPageObject implements Serializable {

    /**
     * This is a String here, while CreateDlg_InterestAreaPageObject stores letsTalkID as an int,
     * so copying it between the two needs a conversion.
     */
    String letsTalkID;
    boolean isConnected;
    int landingPageID, mainCorpNo;
    String landingPageName;
    String corporateProdPic;

    public String getLetsTalkID() {
        return letsTalkID;
    }

    public void setLetsTalkID(String letsTalkID) {
        this.letsTalkID = letsTalkID;
    }

    /**
     * The getter is named getIsConnected, not isConnected; it returns false until
     * setIsConnected(true) is called.
     */
    public boolean getIsConnected() {
        return isConnected;
    }
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public int getLandingPageID() {
        return landingPageID;
    }

    public void setLandingPageID(int landingPageID) {
        this.landingPageID = landingPageID;
    }

    public String getLandingPageName() {
        return landingPageName;
    }
    public void setLandingPageName(String landingPageName) {
        this.landingPageName = landingPageName;
    }
    public int getMainCorpNo() {
        return mainCorpNo;
    }
    public void setMainCorpNo(int mainCorpNo) {
        this.mainCorpNo = mainCorpNo;
    }
    public String getCorporateProdPic() {
        return corporateProdPic;
    }
    public void setCorporateProdPic(String corporateProdPic) {
        this.corporateProdPic = corporateProdPic;
    }
}
