/*
 * Groups a school's name, mainCorpNo and picture string with the list of its LandingPageObject
 * entries, all set through setters with no checks. Because it is Serializable, the landing page
 * list is serialized with it.
 */
package com.tordavex;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolInfoObject implements Serializable {
    ArrayList<LandingPageObject> listLandingPages;
    int mainCorpNo;
    String schoolName;
    String corporateProfPic;

    public ArrayList<LandingPageObject> getListLandingPages() {
        return listLandingPages;
    }

    /**
     * Although its name is singular, unlike getListLandingPages, it replaces the whole list field
     * with the reference passed in, including null.
     */
    public void setListLandingPage(ArrayList<LandingPageObject> listLandingPage) {
        this.listLandingPages = listLandingPage;
    }

    public int getMainCorpNo() {
        return mainCorpNo;
    }

    public void setMainCorpNo(int mainCorpNo) {
        this.mainCorpNo = mainCorpNo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCorporateProfPic() {
        return corporateProfPic;
    }

    public void setCorporateProfPic(String corporateProfPic) {
        this.corporateProfPic = corporateProfPic;
    }


}
