package com.tordavex;

import java.io.Serializable;

/**
 * isSelected starts false and valueID starts 0. The label stays null until setIamA is called.
 */
public class IamA_Object  implements  Serializable {
    String IamA;
    boolean isSelected;
    int valueID;

    /**
     * @return the iamA
     */
    public String getIamA() {
        return IamA;
    }
    /**
     * @param iamA the iamA to set
     */
    public void setIamA(String iamA) {
        IamA = iamA;
    }
    /**
     * @return the isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }
    /**
     * @param isSelected the isSelected to set
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public int getValueID() {
        return valueID;
    }
    public void setValueID(int valueID) {
        this.valueID = valueID;
    }
}
