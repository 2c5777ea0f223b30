package com.tordavex;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateDlg_CategoryPageObject  implements Serializable {
    int deptTypeId;
    String deptType;
    ArrayList<CreateDlg_InterestAreaPageObject> crt_dlg_InterestArea;

    /**
     * deptTypeId is not set here and stays 0 until setDeptTypeId is called.
     */
    public CreateDlg_CategoryPageObject(String departmentType,
                                        ArrayList<CreateDlg_InterestAreaPageObject> interestArea) {
        this.deptType=departmentType;
        // The caller's list is kept as is, so later changes to it show through
        // getCrt_dlg_Interest_Area.
        this.crt_dlg_InterestArea=interestArea;
    }
    /**
     * @return the deptTypeId
     */
    public int getDeptTypeId() {
        return deptTypeId;
    }
    /**
     * @param deptTypeId the deptTypeId to set
     */
    public void setDeptTypeId(int deptTypeId) {
        this.deptTypeId = deptTypeId;
    }
    /**
     * @return the deptType
     */
    public String getDeptType() {
        return deptType;
    }
    /**
     * @param deptType the deptType to set
     */
    public void setDeptType(String deptType) {
        this.deptType = deptType;
    }
    /**
     * @return the crt_dlg_InterestArea
     */
    public ArrayList<CreateDlg_InterestAreaPageObject> getCrt_dlg_InterestArea() {
        return crt_dlg_InterestArea;
    }
    /**
     * @param crt_dlg_InterestArea the crt_dlg_InterestArea to set
     */
    public void setCrt_dlg_InterestArea(
            ArrayList<CreateDlg_InterestAreaPageObject> crt_dlg_InterestArea) {
        this.crt_dlg_InterestArea = crt_dlg_InterestArea;
    }
}
