package com.tordavex;

import java.io.Serializable;

/**
 * One interest area inside a category. Every field has a setter, and nothing here checks one field
 * against another.
 */
public class CreateDlg_InterestAreaPageObject  implements Serializable {
    /**
     * letsTalkID is an int here, but the landing page classes hold it as a String, so moving a
     * value between them needs a conversion.
     */
    int deptId,letsTalkID,MainCorpNo;
    String deptName;
    String deptLink;
    String introMsg;
    /**
     * All three flags start false, and the strings start null until set.
     */
    boolean isShowIntro,isAnonymousCompuls, isCustomAccount;

    /**
     * @return the deptId
     */
    public int getDeptId() {
        return deptId;
    }
    /**
     * @param deptId the deptId to set
     */
    public void setDeptId(int deptId) {
        this.deptId = deptId;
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
     * @return the deptLink
     */
    public String getDeptLink() {
        return deptLink;
    }
    /**
     * @param deptLink the deptLink to set
     */
    public void setDeptLink(String deptLink) {
        this.deptLink = deptLink;
    }

    /**
     * @return the introMsg
     */
    public String getIntroMsg() {
        return introMsg;
    }
    /**
     * @param introMsg the introMsg to set
     */
    public void setIntroMsg(String introMsg) {
        this.introMsg = introMsg;
    }
    /**
     * @return the isShowIntro
     */
    public boolean isShowIntro() {
        return isShowIntro;
    }
    /**
     * @param isShowIntro the isShowIntro to set
     */
    public void setShowIntro(boolean isShowIntro) {
        this.isShowIntro = isShowIntro;
    }
    /**
     * @return the isAnonymousCompuls
     */
    public boolean isAnonymousCompuls() {
        return isAnonymousCompuls;
    }
    /**
     * @param isAnonymousCompuls the isAnonymousCompuls to set
     */
    public void setAnonymousCompuls(boolean isAnonymousCompuls) {
        this.isAnonymousCompuls = isAnonymousCompuls;
    }

    public int getLetsTalkID() {
        return letsTalkID;
    }

    public void setLetsTalkID(int letsTalkID) {
        this.letsTalkID = letsTalkID;
    }

    public int getMainCorpNo() {
        return MainCorpNo;
    }

    public void setMainCorpNo(int mainCorpNo) {
        MainCorpNo = mainCorpNo;
    }

    public boolean isCustomAccount() {
        return isCustomAccount;
    }

    public void setCustomAccount(boolean customAccount) {
        isCustomAccount = customAccount;
    }
}
