package com.commons;

import android.os.Environment;

public interface ConstantsValues {

/* -------------------------------------- URL/SERVICES --------------------------------------- */

    /**
     * This is the url of the server on which App is currently running
     */
    String BASE_URL = "https://service.example/CustomerAppService1.svc/";

    String APP_VERSION = "203";


    /*--------------------------------------- SHARED_PREFERENCES ------------------------------------------*/
    /**
     * SHARED_PREFERENCE name
     */
    String SP_NEW_CONFIG = "LTCustomerConfig";


    /**
     * SHARED_PREFERENCE keys
     */
    String CUSTOMER_ID = "CustomerID";
    String CURRENT_VERSION_CODE = "CurrentVersionCode";
    String GUID = "SecurityKeyGUID";
    String FCM_TOKEN = "FCMToken";
    String FIRST_TIME = "ForFirstTime";
    String SIGN_UP_TYPE = "SignUpType";


    /**
     * Sharedpreference keys : keys used earlier in the app have been
     * renamed. Following keys have been renamed.
     * 1.GUID_KEY("SecurityKey") updated as GUID("SecurityKeyGUID")
     * 2.FCM_TOKEN("GCMRegistrationId") updated as FCM_TOKEN("FCMToken")
     * following is the old shared preference from where we are copying all key values
     * to new shared pref. also removed password from sp.
     */

    String OLD_KEY_SP_LT_NAME = "com.syvonex.abcdef";
    String OLD_KEY_SECURITY_KEY_GUID = "SecurityKey";
    /**
     * Its value moves to FCM_TOKEN during migration, and then this key is removed.
     */
    String OLD_KEY_FCM_TOKEN = "GCMRegistrationId";
    /**
     * Removed from the old file during migration and never copied.
     */
    String OLD_KEY_PASSWORD = "password";



    /**
     * TYPES
     */
    int OS_ANDROID = 1;


    //Profile Pic Directory
    String IMAGE_DIRECTORY_NAME = "MyLet'sTalk";
    /**
     * Not a compile-time constant. It is built once, when the interface is first initialised, from
     * the external storage path at that moment.
     */
    String APP_MAIN_DIR = Environment.getExternalStorageDirectory() + "/" + IMAGE_DIRECTORY_NAME + "/";

    //========Customer Type    ==========

    String CUST_TYPE_PROF_PARENTGUARDIAN = "Parent/Guardian";
    String CUST_TYPE_PROF_STUDENTS = "Student";
    String CUST_TYPE_PROF_EMPLOYEE = "Employee";
    String CUST_TYPE_PROF_COMMUNITYMEMBER = "Community Member";

    /* -------------------------------------- Temp ------------------------------------- */
    String VIA_TAKEPHOTO = "TakePhoto";
    String VIA_TAKEVIDEO = "TakeVideo";
    String NAME = "Name";
    String EMAIL ="Email";
    String PHONE = "Phone";
    String PASSWORD = "Password";
    String PROFILE_PIC = "ProfilePic";
    String SDK_GREATER_NOGOUT = "Greater";
    //==== InBox Date Format
    String TODAY = "Today";
    String YESTERDAY = "Yesterday";
    String EARLIER_THIS_WEEK = "Earlier This Week";
    String LAST_WEEK = "Last Week";
    String EARLIER_THIS_MONTH = "Earlier This Month";
    String LAST_MONTH = "Last Month";
    String EARLIER_THIS_YEAR = "Earlier This Year";
    String A_LONGTIME_AGO = "A Long Time Ago";



}
