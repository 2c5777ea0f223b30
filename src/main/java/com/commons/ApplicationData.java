/*
 * Application subclass that, at process start, creates the Analytics instance, initializes the
 * StoreSharePreference singleton (which also migrates the older preference file) and publishes the
 * application context through a static field. The static lists, flags and counters hold state
 * shared across the app for the life of the process. Instance fields such as userDetails are
 * reached through the Application object.
 */
package com.commons;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.tordavex.CreateDialogLandingPageObject;
import com.tordavex.IamA_Object;
import com.tordavex.Inbox_SectionObject;
import com.tordavex.LanguageObject;
import com.tordavex.UserDetails;
import com.utils.StoreSharePreference;

import java.util.ArrayList;

/* This is the class for Application Object
    and create AppContext to get current context
 */
public class ApplicationData extends Application {

    public static Context context;
    public static ArrayList<Inbox_SectionObject> listInboxSectionDialogues = new ArrayList<Inbox_SectionObject>();
    public GoogleAnalytics tracker = null;
    public static final String GOOGLE_ANALYTICS_TRACKERS_ID = "UA-00000000-0";
    public static boolean isupdateInbox = false,isupdateArchive = false,isMainActivityLoader = false,isInboxVisible = false;
    public static ArrayList<LanguageObject> list_Language = new ArrayList<LanguageObject>();
    public static ArrayList<CreateDialogLandingPageObject> landingPagesList = new ArrayList<CreateDialogLandingPageObject>();
    public static int  inbxCnt = 0,archiveCnt = 0;
    public int mainCorpNo ;
    public String keyGUID;
    public String fcmToken;
    public UserDetails userDetails = new UserDetails();
    public static ArrayList<IamA_Object> iamA_ArrayListProfile = new ArrayList<IamA_Object>();
    public ArrayList<Integer> mNotificationId = new ArrayList<Integer>();
    @Override
    public void onCreate() {
        super.onCreate();
        initTracker();
        StoreSharePreference.SSP().init(getApplicationContext());
        // context is assigned after the preference init, so getAppContext returns null until this
        // line has run.
        context = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return context;
    }
  /* The tracker object is created only once */
    public void initTracker() {
        // The null check keeps a repeat call from replacing the existing instance.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(getApplicationContext());
        }
    }

}
