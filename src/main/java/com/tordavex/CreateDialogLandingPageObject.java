package com.tordavex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A landing page together with its list of categories. The fields are package-private, so code in
 * com.tordavex can change them without going through the setters.
 */
public class CreateDialogLandingPageObject implements  Serializable {
    String LandingPageName, LetsTalkId;
    int LandingPageId,CorpNo;
    String corporateProfPic;
    /**
     * Null until setCrt_dlg_Category is called. The setter keeps the caller's list and the getter
     * returns that same list, so changes on either side show in both.
     */
    ArrayList<CreateDlg_CategoryPageObject> crt_dlg_Category;

    /**
     * @return the landingPageName
     */
    public String getLandingPageName() {
        return LandingPageName;
    }
    /**
     * @param landingPageName the landingPageName to set
     */
    public void setLandingPageName(String landingPageName) {
        LandingPageName = landingPageName;
    }

    /**
     * @return the letsTalkId
     */
    public String getLetsTalkId() {
        return LetsTalkId;
    }
    /**
     * @param letsTalkId the letsTalkId to set
     */
    public void setLetsTalkId(String letsTalkId) {
        LetsTalkId = letsTalkId;
    }
    /**
     * @return the landingPageId
     */
    public int getLandingPageId() {
        return LandingPageId;
    }
    /**
     * @param landingPageId the landingPageId to set
     */
    public void setLandingPageId(int landingPageId) {
        LandingPageId = landingPageId;
    }
    /**
     * @return the corpNo
     */
    public int getCorpNo() {
        return CorpNo;
    }
    /**
     * @param corpNo the corpNo to set
     */
    public void setCorpNo(int corpNo) {
        CorpNo = corpNo;
    }
    /**
     * @return the crt_dlg_Category
     */
    public ArrayList<CreateDlg_CategoryPageObject> getCrt_dlg_Category() {
        return crt_dlg_Category;
    }
    /**
     * @param crt_dlg_Category the crt_dlg_Category to set
     */
    public void setCrt_dlg_Category(
            ArrayList<CreateDlg_CategoryPageObject> crt_dlg_Category) {
        this.crt_dlg_Category = crt_dlg_Category;
    }

    public String getCorporateProfPic() {
        return corporateProfPic;
    }

    public void setCorporateProfPic(String corporateProfPic) {
        this.corporateProfPic = corporateProfPic;
    }

}
