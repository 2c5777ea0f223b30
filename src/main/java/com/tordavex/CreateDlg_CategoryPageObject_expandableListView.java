/*
 * Holds one department type and the interest areas under it, with the same fields, constructor and
 * accessors as CreateDlg_CategoryPageObject. Because it is Serializable, the whole list of
 * CreateDlg_InterestAreaPageObject items is serialized along with it.
 */
package com.tordavex;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateDlg_CategoryPageObject_expandableListView implements Serializable {
    int deptTypeId;
    String deptType;
    ArrayList<CreateDlg_InterestAreaPageObject> crt_dlg_InterestArea;

    /**
     * Sets only the name and the list, storing the list reference as given, including null;
     * deptTypeId stays 0 until setDeptTypeId is called.
     */
    public CreateDlg_CategoryPageObject_expandableListView(String departmentType,
                                                           ArrayList<CreateDlg_InterestAreaPageObject> interestArea) {
        this.deptType=departmentType;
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
        // Returns the stored list itself, so adding or removing items through the returned list
        // changes this object.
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
