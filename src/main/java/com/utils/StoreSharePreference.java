/*
 * Singleton wrapper around the "LTCustomerConfig" preference file that also migrates data from the
 * older "com.syvonex.abcdef" file. init must run before any get or put, since it opens the file
 * and creates the shared editor. During init, old string values are converted to int or boolean in
 * place, keys are renamed, everything is copied into the new file and the old file is emptied.
 * Each put commits at once.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.commons.ConstantsValues;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

//  this class store the value and get the value from sharedpreference
public class StoreSharePreference implements ConstantsValues
{
	private static final StoreSharePreference mShared = new StoreSharePreference();
	private SharedPreferences sharedPreferences;
	private Editor editor;

	public static final StoreSharePreference SSP() 
	{
		return mShared;
	}

	public void init(Context ctx) 
	{
		if(mShared != null)
		{
			sharedPreferences = ctx.getSharedPreferences("LTCustomerConfig", Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
		}

		copySharedPreferences(ctx);
	}

	public void putString(String key, String value) 
	{
		editor.putString(key, value);
		commit();
	}

	public String getString(String key) 
	{
		// Missing keys return null here, unlike the old class which returned "default".
		return sharedPreferences.getString(key, null);
	}

	public void putInt(String key, int value) 
	{
		editor.putInt(key, value);
		commit();
	}

	public int getInt(String key)
	{
		return sharedPreferences.getInt(key, 0);
	}
	
	public Set<String> getStringSet(String key)
	{
		return sharedPreferences.getStringSet(key, null);
	}
	public void putLong(String key, Long value) {
		editor.putLong(key, value);
		commit();
	}

	public Long getLong(String key, Long defValue) {

		return sharedPreferences.getLong(key, defValue);
	}
	public void putBoolean(String key, boolean value)
	{
		editor.putBoolean(key, value);
		commit();
	}
	public boolean getBoolean(String key,boolean defaultValue)
	{
		return sharedPreferences.getBoolean(key, defaultValue);
	}
	public void commit() {
		editor.commit();
	}


	/*      statements to copy key values from old name to new name  */
	
	/*      (Data migration for existing users.)  */
	public void copySharedPreferences(Context context)
	{
		SharedPreferences oldPreferences = context.getSharedPreferences("com.syvonex.abcdef", Context.MODE_PRIVATE);
		// Migration runs only when the old file holds both keys; since the copy clears the old
		// file, later launches skip it.
		if(oldPreferences.contains("CustomerID") && oldPreferences.contains("ForFirstTime"))
		{
			// The conversions run before the copy so values land in the new file with the types
			// the getters read them as.
			changingCustomerIDToIntFromString(oldPreferences);
			changingSignUpTypeToIntFromString(oldPreferences);
			changingFirstTimeToBooleanFromString(oldPreferences);
			
			copySharedPreferences(oldPreferences, sharedPreferences, true);
		}
	}

	
	public void copySharedPreferences(SharedPreferences from, SharedPreferences to, boolean clearTarget)
	{
		renamingKeysInExistingSharedPreference(from);
		
		Editor editor = to.edit();
		// Clearing first means any values already in the new file are dropped and replaced by the
		// old file's contents.
		if(clearTarget)
			editor.clear();
		copySharedPreferences(from, editor);
		editor.commit();
		// The old file is emptied only after the target commit, so its keys remain until the new
		// file has been written.
		from.edit().clear().commit();
	}
	
	
	public void copySharedPreferences(SharedPreferences from, Editor to)
	{
		Map<String, ?> entries = from.getAll();
		for (Entry<String, ?> entry : entries.entrySet())
		{
			Object v = entry.getValue();
			String key = entry.getKey();
			if (v instanceof String)
				to.putString(key, ((String) v));
			else if (v instanceof Set<?>)
				to.putStringSet(key, (Set<String>) v);
			else if (v instanceof Integer)
				to.putInt(key, (Integer) v);
			else if (v instanceof Long)
				to.putLong(key, (Long) v);
			else if (v instanceof Float)
				to.putFloat(key, (Float) v);
			else if (v instanceof Boolean)
				to.putBoolean(key, (Boolean) v);

		}
	}
	private void changingCustomerIDToIntFromString(SharedPreferences from)
	{
		int customerID= 0;
		try
		{
			// The value is discarded; the call only probes whether the key is stored as an int,
			// since getInt on a string value throws ClassCastException.
			from.getInt("CustomerID", 0);
		}
		catch(ClassCastException e)
		{
			// Null, an empty value per Utils.isEmpty, or "default" give 0; otherwise the string is
			// parsed, so "42" becomes 42. A non-numeric string raises NumberFormatException, which
			// this catch does not cover.
			customerID = from.getString("CustomerID", null) != null &&
					!Utils.isEmpty(from.getString("CustomerID", null)) && !from.getString("CustomerID", null).equalsIgnoreCase("default") 
					? Integer.parseInt(from.getString("CustomerID", null)): 0;
					
			
			from.edit().putInt("CustomerID", customerID).commit();
		}
	}
	
	private void changingSignUpTypeToIntFromString(SharedPreferences from)
	{
		int signUpType= 0;
		try
		{
			from.getInt("SignUpType", 0);
		}
		catch(ClassCastException e)
		{
			// Same rule as CustomerID: "3" becomes 3, while null, empty or "default" become 0.
			signUpType = from.getString("SignUpType", null) != null &&  !Utils.isEmpty(from.getString("SignUpType", null)) &&
					!from.getString("SignUpType", null).equalsIgnoreCase("default")
					? Integer.parseInt(from.getString("SignUpType", null)): 0;
			from.edit().putInt("SignUpType", signUpType).commit();
		}
	}
	private void changingFirstTimeToBooleanFromString(SharedPreferences from)
	{
		boolean firstTime= true;
		try
		{
			 from.getBoolean("ForFirstTime", true);
		}
		catch(ClassCastException e)
		{
			 // Null, empty or "default" keep true; otherwise Boolean.parseBoolean gives true only
			 // for "true" in any case, so "no" becomes false.
			 firstTime = from.getString("ForFirstTime", null) != null && !Utils.isEmpty(from.getString("ForFirstTime", null)) &&
			 		!from.getString("ForFirstTime", null).equalsIgnoreCase("default")
			 				? Boolean.parseBoolean(from.getString("ForFirstTime", null)): true;
			
			 from.edit().putBoolean("ForFirstTime", firstTime).commit();
		}
	}
	
	
	/*
	using this function for renaming sp keys
	 */
	private void renamingKeysInExistingSharedPreference(SharedPreferences sp)
	{
		
		//renaming GCM registration id key to FCM token key
		String fcmToken = sp.getString("GCMRegistrationId", null);
		// A null token passed to putString removes the key, so a missing old token leaves no
		// FCMToken entry.
		sp.edit().putString("FCMToken", fcmToken).commit();
		sp.edit().remove("GCMRegistrationId").commit();

		//renaming security key to GUID key
		sp.edit().putString("SecurityKeyGUID", sp.getString("SecurityKey", null)).remove("SecurityKey").commit();

		//remove password from sp
		sp.edit().remove("password").commit();
	}
	
	
	
}
