/*
 * Reports whether the device has an active network by asking ConnectivityManager for its active
 * NetworkInfo.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// this class helps to check internet connection
public class InternetConnection 
{
	   public static boolean checkConnection(Context context) 
	   {
		        final ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
		        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		        // Only the presence of an active network object decides the result; its connected
		        // state is not consulted.
		        if (activeNetwork != null) 
		        { // connected to the internet
		            return true;
		        } 
		        else 
		        {
		           return false;
		        }
	   }
	
}
