/*
 * Pairs a text value with a numeric valueID; they stay null and 0 until set, and code in
 * com.tordavex can also write the package-private fields directly.
 */
package com.tordavex;

import java.io.Serializable;

public class IHaveA_Object implements  Serializable {
    String IHaveA;
    int valueID;
    /**
     * @return the iHaveA
     */
    public String getIHaveA() {
        return IHaveA;
    }
    /**
     * @param iHaveA the iHaveA to set
     */
    public void setIHaveA(String iHaveA) {
        IHaveA = iHaveA;
    }
    public int getValueID() {
        return valueID;
    }
    public void setValueID(int valueID) {
        this.valueID = valueID;
    }
}
