/*
 * Keeps app settings behind a single shared instance of BasePreferenceUtil. Each setting has a
 * fixed key constant and a typed put/get pair that call the inherited put, get and hasValue.
 * Boolean settings offer two reads: whether any value is stored at all, and the stored value with
 * false as the default. The string-key methods let callers read and write under any key, including
 * the named ones.
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.util.Log;

@SuppressWarnings("ALL")
public class PreferenceUtil extends BasePreferenceUtil {

	private static PreferenceUtil _instance = null;

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance. Only the
	 * first caller's context is used; later contexts are ignored.
	 */
	public synchronized static PreferenceUtil instance(Context context) {
		if (_instance == null) {
			_instance = new PreferenceUtil(context);
		}
		return _instance;
	}

	protected PreferenceUtil(Context context) {
		super(context);
	}

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION = "has_agreed_for_push_registration";
	private static final String PROPERTY_URL = "url";
	/**
	 * Unlike the private keys, the public keys can also be reached through putKeyValue and
	 * getValue.
	 */
	public static final String PROPERTY_LOCALE = "locale";
	public static final String PROPERTY_ERROR_URL = "error_url";
	public static final String PROPERTY_USAGEAGREEMENT	= "usage_agreement";
	private static final String PROPERTY_MAIN_GATE_INDEX = "mainGateIndex";
	private static final String PROPERTY_CONFIG_VERSION = "app_config_version";
	private static final String PROPERTY_SELECTED_CONFIG_KEY = "app_config_key";
	private static final String PROPERTY_SELECTED_CONFIG_LANGUAGE_KEY = "app_config_language_key";

	public static final String PROPERTY_REGION = "region";

	public void putRegId(String value) {
		put(PROPERTY_REG_ID, value);
	}

	public String regId() {
		return get(PROPERTY_REG_ID);
	}

	public void putHasAgreedForPushRegistration(boolean value) {
		put(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION, value);
	}

	/**
	 * Reports only whether a value is stored, not what it is. A stored false still returns true
	 * here, so getAgreedForPushRegistration must be read for the answer itself.
	 */
	public boolean hasAgreedForPushRegistration() {
		return hasValue(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION);
	}

	public boolean getAgreedForPushRegistration() {
		return get(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION, false);
	}

	public void putUrl(String value) {
		put(PROPERTY_URL, value);
	}

	public String getUrl() {
		return get(PROPERTY_URL);
	}

	/**
	 * Returns 0 when nothing has been stored, so first-time callers get the first gate.
	 */
	public int getMainGateIndex() {
		return get(PROPERTY_MAIN_GATE_INDEX, 0);
	}

	public void putMainGateIndex(int value) {
		put(PROPERTY_MAIN_GATE_INDEX, value);
	}

	public void putLocale(String value) {
		put(PROPERTY_LOCALE, value);
	}

	public void putRegion(String value) {
		// Logs every value at error level under the "ShopApp" tag before storing it.
		Log.e("ShopApp", "putRegion = " + value);
		put(PROPERTY_REGION, value);
	}

	public String getRegion() {
		return get(PROPERTY_REGION);
	}

	/**
	 * Same split as the push agreement: hasUsageAgreement says whether a value was saved, and
	 * getUsageAgreement returns it, defaulting to false.
	 */
	public boolean hasUsageAgreement() {
		return hasValue(PROPERTY_USAGEAGREEMENT);
	}

	public boolean getUsageAgreement() {
		return get(PROPERTY_USAGEAGREEMENT, false);
	}

	public void putHasUsageAgreement(boolean value) {
		put(PROPERTY_USAGEAGREEMENT, value);
	}

	public String getLocale() {
		return get(PROPERTY_LOCALE);
	}

	public void putConfigVersion(String value) {
		put(PROPERTY_CONFIG_VERSION, value);
	}

	public String getConfigVersion() {
		return get(PROPERTY_CONFIG_VERSION);
	}

	public void putSelectedConfigKey(String value) {
		put(PROPERTY_SELECTED_CONFIG_KEY, value);
	}

	public String getPropertySelectedConfigKey() {
		return get(PROPERTY_SELECTED_CONFIG_KEY);
	}

	public void putSelectedConfigLanguageKey(String value) {
		put(PROPERTY_SELECTED_CONFIG_LANGUAGE_KEY, value);
	}

	public String getPropertySelectedConfigLanguageKey() {
		return get(PROPERTY_SELECTED_CONFIG_LANGUAGE_KEY);
	}

	/**
	 * The caller chooses the key, so this can overwrite any named setting above.
	 */
	public void putKeyValue(String key, String value) {
		put(key, value);
	}

	public String getValue(String key) {
		return get(key);
	}

	/**
	 * Despite the name, returns the stored string, exactly as getValue does, not a boolean.
	 */
	public String isExist(String key) {
		return get(key);
	}

	public void putErrorUrl(String value) {
		put(PROPERTY_ERROR_URL, value);
	}

	public String getErrorUrl() {
		// Falls back to the fixed error page address when no error URL has been stored.
		return get(PROPERTY_ERROR_URL, "https://m.shop.example/cn/error");
	}
}
