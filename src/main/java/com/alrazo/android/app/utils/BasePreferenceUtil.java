/*
 * Wraps the context's default SharedPreferences with typed put and get helpers for subclasses.
 * Each put opens its own editor and commits synchronously, so the value has been written when the
 * call returns.
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BasePreferenceUtil {

	private SharedPreferences _sharedPreferences;
	
	protected BasePreferenceUtil(Context context) {
		// The constructor is protected, so instances come from subclasses or from this package.
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/* Methods */
	protected void put(String key, String value) {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	protected String get(String key) {
		// Returns null when the key is absent.
		return _sharedPreferences.getString(key, null);
	}
	
	protected void put(String key, boolean value) {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	protected boolean get(String key, boolean value) {
		return _sharedPreferences.getBoolean(key, value);
	}
	
	protected void put(String key, int value) {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * The int and boolean getters return the given default for missing keys. SharedPreferences
	 * throws ClassCastException if the key holds a value of another type.
	 */
	protected int get(String key, int value) {
		return _sharedPreferences.getInt(key, value);
	}
	
	protected String get(String key, String defValue) {
		return _sharedPreferences.getString(key, defValue);
	}
	
	protected boolean getBoolean(String key, boolean defValue) {
		return _sharedPreferences.getBoolean(key, defValue);
	}
	
	protected boolean hasValue(String key) { 
		return _sharedPreferences.contains(key);
	}
	
}
