package com.tordavex;

import java.io.Serializable;

/**
 * The signed-in customer. customerID starts 0 and the strings start "", so a screen can read them
 * before the profile has been loaded.
 */
public class UserDetails implements Serializable {
    int customerID;
    String emailID = "";
    String name = "";
    String phoneNo = "";
    String zipCode = "";
    String customerType = "";
    String customerTypeIamA = "";
    int dialoguesSubmitted;
    String profilePictureURL = "";

    public int getCustomerID() {
        return customerID;
    }
    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }
    public String getEmailID() {
        return emailID;
    }
    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPhoneNo() {
        return phoneNo;
    }
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
    public String getZipCode() {
        return zipCode;
    }
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
    /**
     * @return the customer type ids, comma separated, e.g. "1,3"
     */
    public String getCustomerType() {
        return customerType;
    }
    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }
    /**
     * @return the customer type labels, comma separated
     */
    public void setCustomerTypeIamA(String customerTypeIamA) {
        this.customerTypeIamA = customerTypeIamA;
    }
    public int getDialoguesSubmitted() {
        return dialoguesSubmitted;
    }
    public void setDialoguesSubmitted(int dialoguesSubmitted) {
        this.dialoguesSubmitted = dialoguesSubmitted;
    }
    public void setProfilePictureURL(String profilePictureURL) {
        this.profilePictureURL = profilePictureURL;
    }
}
