/*
 * Singleton wrapper around the older "com.syvonex.abcdef" preference file, the same file
 * StoreSharePreference reads, converts and clears during its migration. init must be called before
 * any get or put, and each put commits at once through one shared editor.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

//  this class store the value and get the value from sharedpreference
public class StoreSharePreference______OLDDDDDD
{
	private String LETS_TALK_PREF = "com.syvonex.abcdef";
	private SharedPreferences sharedPreferences;
	private Editor editor;
	 //  default string value
	public final String STRING_DEFAULT = "default";
	 //  default integer value
	public final int INT_DEFAULT =0;
	
	private static final StoreSharePreference______OLDDDDDD mShared = new StoreSharePreference______OLDDDDDD();

	public static final StoreSharePreference______OLDDDDDD SSP() 
	{
		return mShared;
	}

	public void init(Context ctx) 
	{
		// mShared is created when the class loads, so this check always passes.
		if(mShared != null)
		{
			sharedPreferences = ctx.getSharedPreferences(LETS_TALK_PREF, Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
		}
	}

	public void putString(String key, String value) 
	{
		editor.putString(key, value);
		commit();
	}

	public String getString(String key) 
	{
		// Missing keys read as "default", which is why the migration treats the string "default"
		// like an absent value.
		return sharedPreferences.getString(key, STRING_DEFAULT);
	}

	public void putInt(String key, int value) 
	{
		editor.putInt(key, value);
		commit();
	}

	public int getInt(String key)
	{
		// Missing keys read as 0, matching the 0 the migration uses for absent or "default"
		// values.
		return sharedPreferences.getInt(key, INT_DEFAULT);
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
	
}
