/*
 * Runs the splash screen's startup chain. After the splash ends, it reads a bundled version JSON
 * asset and then a bundled config asset. From the config it stores region ("jisas") entries,
 * language codes and per-language text strings in preferences, then picks a region and a locale,
 * applies both, and launches MainActivity. Push text and link from the launch intent are kept in
 * fields, then either shown in a dialog on the last visible activity or forwarded to MainActivity.
 * The two failure callbacks show a retry dialog five seconds later and, from the third failure on,
 * offer only closing the app. Dialog labels use a string stored under "key@language" when one
 * exists, otherwise the app resource.
 */
package com.alrazo.android.app.views.activities.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alrazo.android.app.MyApplication;
import com.alrazo.android.app.R;
import com.alrazo.android.app.asynctasks.CheckVersionAsyncTask;
import com.alrazo.android.app.asynctasks.CheckVersionAsyncTaskPostHandler;
import com.alrazo.android.app.asynctasks.RequestVersionConfigAsyncTask;
import com.alrazo.android.app.asynctasks.RequestVersionConfigAsyncTaskPostHandler;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.DefaultAlertDialogHelper;
import com.alrazo.android.app.utils.LocaleHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the base class's splash hooks and both async-task callback interfaces. The two success
 * callbacks are called directly with asset data from checkVersionCode and requestVersionConfig,
 * while the retry buttons in the Fail callbacks start the real async tasks, whose results come
 * back through these same callbacks.
 */
public class SplashActivity extends SplashActivityBase implements CheckVersionAsyncTaskPostHandler, RequestVersionConfigAsyncTaskPostHandler {

    /**
     * Delay in milliseconds before either Fail callback builds its dialog, passed to
     * Handler.postDelayed.
     */
    private final static int RETRY_MILLISECONDS = 5000;
    /**
     * Text of the "notification" extra from the launch intent; null means there is no push, so
     * processPushNotification shows nothing and StartMainActivity adds no push extras.
     */
    protected String pushMessage;
    /**
     * Value of the "link" extra, read only when a "notification" extra is present, so a link
     * without a message is not kept here.
     */
    protected String pushLink;
    /**
     * Version-check failures seen by this activity instance. It is incremented before the test, so
     * failures one and two (counts 1 and 2) offer retry and the third shows the close-only dialog.
     */
    protected int versionErrorCount = 0;
    /**
     * Config-request failures, counted the same way as versionErrorCount but incremented at the
     * very start of the delayed runnable.
     */
    protected int configErrorCount = 0;

    @Override
    protected boolean isAppJustLaunched() {

        // Uses the count of activities tracked by the app's lifecycle handler: 0 or 1 means this
        // splash is the only one, so the launch counts as fresh rather than as reopening over an
        // existing screen.
        return MyApplication.getAppLifeCycleHandler().getActivityCount() <= 1;
    }

    @Override
    protected void checkForPushNotification() {

        final Intent intent = getIntent();

        // A missing intent or missing extras simply leaves both push fields null.
        if (intent == null) {
            return;
        }

        final Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        // containsKey is true even when the stored value is null, in which case pushMessage stays
        // null and no dialog follows.
        if (extras.containsKey("notification")) {
            pushMessage = extras.getString("notification");
            pushLink = extras.getString("link");
        }
    }

    @Override
    protected void processPushNotification() {
        if (pushMessage != null) {
            // The dialog is built on the last visible activity, which is not necessarily this
            // splash; when none is tracked, nothing is shown.
            final Activity activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();
            String common_ok = getString(R.string.common_ok);
            // The button label starts as the resource string and is replaced only when a value
            // exists under common_ok@language, for example "common_ok@en-us".
            if (language != null) {
                if (PreferenceUtil.instance(SplashActivity.this).getValue("common_ok@" + language) != null) {
                    common_ok = PreferenceUtil.instance(SplashActivity.this).getValue("common_ok@" + language);
                }
            }

            if (activity != null) {
                final AlertDialog.Builder alertDialogBuilder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(activity, getString(R.string.app_name), pushMessage);
                alertDialogBuilder.setPositiveButton(common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // A null or empty link just dismisses the dialog; otherwise navigation
                        // goes through requestNavigateLinkUrl before dismissing.
                        if (pushLink != null && !pushLink.isEmpty()) {
                            requestNavigateLinkUrl(pushLink);
                        }

                        dialog.dismiss();
                    }
                });
                showAlertDialog(alertDialogBuilder.create());
            }
        }
    }


    @Override
    protected void showAllowPushRegistrationDialog() {
        String common_agree_to_push = getString(R.string.common_agree_to_push);
        String script = "common_agree_to_push";
        if (language != null) {
            // isExist is used here as a lookup that yields the stored text or null; a non-null
            // result replaces the resource text.
            if (PreferenceUtil.instance(SplashActivity.this).isExist(script + "@" + language) != null) {
                common_agree_to_push = PreferenceUtil.instance(SplashActivity.this).isExist(script + "@" + language);
            }
        }
        final AlertDialog.Builder alertDialogBuilder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(SplashActivity.this,
                getString(R.string.app_name), common_agree_to_push);

        // One listener serves both buttons: BUTTON_POSITIVE stores true and the negative button
        // stores false, so either choice is saved before startup continues.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Context context = SplashActivity.this.getApplicationContext();
                final PreferenceUtil preferenceUtil = PreferenceUtil.instance(context);
                final boolean agreed = which == DialogInterface.BUTTON_POSITIVE;
                preferenceUtil.putHasAgreedForPushRegistration(agreed);

                dialog.dismiss();

                // Initialization resumes only from this click, after the choice is written to
                // preferences.
                SplashActivity.this.continueInitialization();
            }
        };
        // Not cancelable, so the dialog cannot be dismissed without pressing a button; only a
        // button press leads to continueInitialization here.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.common_agree, listener);
        alertDialogBuilder.setNegativeButton(R.string.common_no, listener);

        showAlertDialog(alertDialogBuilder.create());
    }


    /**
     * Starts the chain checkVersionCode, OnCheckVersionAsyncTaskPostExecute, requestVersionConfig,
     * OnRequestVersionConfigAsyncTaskPostExecute, setRegion and StartMainActivity, which ends by
     * finishing this activity.
     */
    @Override
    protected void onSplashFinished() {
        //start alrazo logic
        checkVersionCode();
    }


    /**
     * Handles two launch shapes. If the intent carries a data URI with a "url" query parameter,
     * that URL is handed to the last visible activity's loadNewUrl. Without a data URI, the "link"
     * extra goes to requestNavigateLinkUrl, which ignores a null link.
     */
    @Override
    protected void CheckIntentData() {
        final Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        final Uri data = intent.getData();

        // A data URI without a "url" parameter does nothing, and in that case the extras branch is
        // not tried either.
        if (data != null) {
            final String url = data.getQueryParameter("url");

            if (url != null) {

                final MainActivity activity = (MainActivity) MyApplication.getAppLifeCycleHandler().lastVisibleActivity();

                if (activity != null) {
                    activity.loadNewUrl(url);
                }
            }

        } else {
            final Bundle bundle = intent.getExtras();

            if (bundle != null) {
                final String link = bundle.getString("link");
                requestNavigateLinkUrl(link);
            }
        }
    }

    /**
     * Chooses a region and a locale by matching saved or device values against the known lists,
     * saves both, applies the locale, points Consts at the region's domain, then starts
     * MainActivity and finishes. When refreshLoad is false, the array and default arguments are
     * replaced by the lists and defaults stored in preferences.
     */
    private void setRegion(boolean refreshLoad, JSONArray jisas, JSONArray jisaLanguages, JSONArray languages, String defaultCode, String defaultLanguage) {
        String region = null;
        String locale = null;
        Locale systemLocale = Locale.getDefault();
        boolean isExistRegion = false, isExistLocale = false, isSystemLocale = false;
        // A saved region wins; otherwise the device country is used in lower case, for example
        // "US" becomes "us".
        region = PreferenceUtil.instance(SplashActivity.this).getRegion();

        if (region == null)
            region = systemLocale.getCountry().toLowerCase();

        String localeLanguage = systemLocale.getLanguage();
        locale = PreferenceUtil.instance(SplashActivity.this).getLocale();

        // Without a saved locale, one is built as language-country from the device, for example
        // "en-us", and flagged so that only its language part is matched below.
        if (locale == null) {
            locale = localeLanguage + "-" + systemLocale.getCountry().toLowerCase();
            isSystemLocale = true;
        }

        try {
            if (!refreshLoad) {
                String jisasCodes = PreferenceUtil.instance(SplashActivity.this).getValue("jisasList");
                String jisasLanguages = PreferenceUtil.instance(SplashActivity.this).getValue("jisasLanguagesList");
                String resourceCodes = PreferenceUtil.instance(SplashActivity.this).getValue("languageList");
                jisas = new JSONArray(jisasCodes);
                jisaLanguages = new JSONArray(jisasLanguages);
                languages = new JSONArray(resourceCodes);
                defaultCode = PreferenceUtil.instance(SplashActivity.this).getValue("defaultCode");
                defaultLanguage = PreferenceUtil.instance(SplashActivity.this).getValue("defaultLanguage");
            }

            // Without a saved locale only the device language is matched
            if (isSystemLocale) {
                // Device case: takes the first code starting with the device language, so "en"
                // picks "en-gb" over "en-us" if "en-gb" is listed first.
                for (int i = 0; i < languages.length(); i++) {
                    if (languages.getString(i).toLowerCase().startsWith(localeLanguage.toLowerCase())) {
                        locale = languages.getString(i);
                        isExistLocale = true;
                        break;
                    }
                }
            } else {
                // Saved case: takes the first code containing the saved locale, ignoring case.
                for (int i = 0; i < languages.length(); i++) {
                    if (languages.getString(i).toLowerCase().contains(locale.toLowerCase())) {
                        locale = languages.getString(i);
                        isExistLocale = true;
                        break;
                    }
                }
            }

            // The region becomes the first jisas code that contains it, stored in lower case; for
            // example "us" matches "us".
            for (int i = 0; i < jisas.length(); i++) {
                if (jisas.getString(i).toLowerCase().contains(region.toLowerCase())) {
                    isExistRegion = true;
                    region = jisas.getString(i).toLowerCase();
                    break;
                }
            }

            // An unmatched region falls back to the default region code.
            if (!isExistRegion)
                region = defaultCode;

            // When no language matched, the first code containing the region is tried, for example
            // region "kr" matching "ko-kr", and then the default language.
            if (!isExistLocale) {
                String strRegion = region.toLowerCase();
                for (int i = 0; i < languages.length(); i++) {
                    if (languages.getString(i).toLowerCase().contains(strRegion)) {
                        locale = languages.getString(i);
                        isExistLocale = true;
                        break;
                    }
                }
                if (!isExistLocale)
                    locale = defaultLanguage;
            }

            Log.e("Region ", region + ", " + "refreshLoad = " + refreshLoad + ", isExistRegion = " + isExistRegion);

        } catch (Exception e) {
            locale = defaultLanguage;
            region = defaultCode;
            e.printStackTrace();
        }

        // The saved locale is split on "-", so "ko-kr" becomes new Locale("ko", "KR") before the
        // configuration update.
        PreferenceUtil.instance(SplashActivity.this).putLocale(locale);
        String[] currentLanguage = locale.split("-");
        Locale newLocale = new Locale(currentLanguage[0], currentLanguage[1].toUpperCase());
        LocaleHelper.updateConfiguration(SplashActivity.this, newLocale);

        PreferenceUtil.instance(SplashActivity.this).putRegion(region);
        // Domain and port come from the domain@region and ssl_port@region keys written by the
        // config callback. When no domain is stored, Consts keeps its current URLs and only a log
        // line is written.
        String domain = PreferenceUtil.instance(SplashActivity.this).getValue("domain@" + region);
        String ssl_port = PreferenceUtil.instance(SplashActivity.this).getValue("ssl_port@" + region);

        if (domain != null) {
            Consts.SET_URL_ALRAZO_DOMAIN_ORIGIN(domain);
            Consts.SET_URL_ALRAZO_DOMAIN(domain);
            Consts.SET_URL_SECURE_ALRAZO_DOMAIN(domain, ssl_port);
        } else {
            Log.e("Locale - domain", domain == null ? "NULL" : domain);
        }

        // MainActivity is started before this splash finishes, so the task keeps a visible screen.
        StartMainActivity();
        this.finish();
    }

    /**
     * Passes the launch intent's data URI, and the push message and link when present, so
     * MainActivity receives the same deep link and push data.
     */
    private void StartMainActivity() {

        final Intent startIntent = new Intent(this, MainActivity.class);
        startIntent.setData(getIntent().getData());

        // The link extra is added only together with a push message, and only when it is
        // non-empty.
        if (pushMessage != null) {
            startIntent.putExtra("notification", pushMessage);
            if (pushLink != null && !pushLink.isEmpty()) {
                startIntent.putExtra("link", pushLink);
            }
        }
        startActivity(startIntent);
    }


    @Override
    public void OnCheckVersionAsyncTaskFail(final String currentVersion, final String currentVersionDate) {
        // Posting to the main looper runs the dialog code on the UI thread whatever thread calls
        // this, after RETRY_MILLISECONDS.
        final Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                final Activity activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();
                // Each label uses the resource string unless a value is stored under name@language
                // for the current language.
                String common_network_err = getString(R.string.network_error);
                String network_error_last = getString(R.string.network_error_last);
                String common_retry = getString(R.string.common_retry);
                String common_close = getString(R.string.common_close);

                if (language != null) {
                    if (PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@" + language) != null) {
                        common_retry = PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@" + language);
                    }

                    if (PreferenceUtil.instance(SplashActivity.this).getValue("common_close@" + language) != null) {
                        common_close = PreferenceUtil.instance(SplashActivity.this).getValue("common_close@" + language);
                    }

                    if (PreferenceUtil.instance(SplashActivity.this).isExist("network_error@" + language) != null) {
                        common_network_err = PreferenceUtil.instance(SplashActivity.this).isExist("network_error@" + language);
                    }

                    if (PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@" + language) != null) {
                        network_error_last = PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@" + language);
                    }
                }

                versionErrorCount++;

                // Retry starts a new CheckVersionAsyncTask with the same current version and date,
                // whose result returns through this class's callbacks.
                if (versionErrorCount <= 2) {
                    final AlertDialog.Builder alert_two_btn = DefaultAlertDialogHelper.createAlertDialogBuilderWith(activity, getString(R.string.app_name), common_network_err);
                    alert_two_btn.setCancelable(false);
                    alert_two_btn.setPositiveButton(common_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int id) {
                            new CheckVersionAsyncTask(currentVersion, currentVersionDate, SplashActivity.this).execute();
                        }
                    });
                    alert_two_btn.setNegativeButton(common_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int id) {
                            dialogInterface.dismiss();
                            // finishAffinity closes this task's activities, and System.exit then
                            // ends the process.
                            SplashActivity.this.finishAffinity();
                            System.exit(0); // close app
                        }
                    });
                    showAlertDialog(alert_two_btn.create());
                } else {
                    // From the third failure on, only a close button is offered, with the
                    // network_error_last text.
                    final AlertDialog.Builder alert_two_btn = DefaultAlertDialogHelper.createAlertDialogBuilderWith(activity, getString(R.string.app_name), network_error_last);
                    alert_two_btn.setCancelable(false);
                    alert_two_btn.setPositiveButton(common_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int id) {
                            dialogInterface.dismiss();
                            SplashActivity.this.finishAffinity();
                            System.exit(0); // close app
                        }
                    });
                    showAlertDialog(alert_two_btn.create());
                }
            }
        }, RETRY_MILLISECONDS);
    }

    @Override
    public void OnRequestVersionConfigAsyncTaskFail(final String version, final String versionDate) {

        final Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Counted first, so the first two failures (counts 1 and 2) offer retry.
                configErrorCount++;
                final Activity activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();
                String common_network_err = getString(R.string.network_error);
                String common_retry = getString(R.string.common_retry);
                String common_close = getString(R.string.common_close);
                // Unlike the version path, the fallback for the last-error text is a literal
                // English string instead of a resource.
                String network_error_last = "Quits the application";

                if (language != null) {
                    if (PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) != null) {
                        common_retry = PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language);
                    }

                    if (PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) != null) {
                        common_close = PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language);
                    }

                    if (PreferenceUtil.instance(SplashActivity.this).isExist("network_error@"+language) != null) {
                        common_network_err = PreferenceUtil.instance(SplashActivity.this).isExist("network_error@"+language);
                    }

                    if (PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@"+language) != null) {
                        network_error_last = PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@"+language);
                    }
                }

                if (configErrorCount <= 2) {
                    AlertDialog.Builder alert_two_btn = DefaultAlertDialogHelper.createAlertDialogBuilderWith(activity, getString(R.string.app_name), common_network_err);
                    alert_two_btn.setCancelable(false);
                    alert_two_btn.setPositiveButton(common_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int id) {
                            // Retry starts a RequestVersionConfigAsyncTask with the same version
                            // and date, whose result comes back through
                            // OnRequestVersionConfigAsyncTaskPostExecute.
                            new RequestVersionConfigAsyncTask(version, versionDate, SplashActivity.this).execute();
                        }
                    });

                    alert_two_btn.setNegativeButton(common_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int id) {
                            dialogInterface.dismiss();
                            SplashActivity.this.finishAffinity();
                            System.exit(0);
                        }
                    });
                    showAlertDialog(alert_two_btn.create());
                } else {
                    AlertDialog.Builder alert_two_btn = DefaultAlertDialogHelper.createAlertDialogBuilderWith(activity, getString(R.string.app_name), network_error_last);
                    alert_two_btn.setCancelable(false);
                    alert_two_btn.setPositiveButton(common_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int id) {
                            dialogInterface.dismiss();
                            SplashActivity.this.finishAffinity();
                            System.exit(0);
                        }
                    });
                    showAlertDialog(alert_two_btn.create());
                }
            }
        }, RETRY_MILLISECONDS);
    }

    @Override
    public void OnCheckVersionAsyncTaskPostExecute(final JSONObject resultMarket, final String currentVersion, final String currentVersionDate) {
        Log.e("Alrazo", "checkresource currentVersion = " + currentVersion + " currentDate = " + currentVersionDate + " resultMarket: " + resultMarket);

        final Handler handler=new Handler(Looper.getMainLooper());
        // The work is posted to the main thread. Whenever both "Version" and "Date" parse,
        // requestVersionConfig runs with them, whatever they compare to the stored version.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String version = resultMarket.getString("Version");
                    final String date = resultMarket.getString("Date");
                    if (currentVersion.equals(version)) {
                        if (currentVersionDate.equals(date)) { //do nothing
                        }
                    }
                    requestVersionConfig(version, date);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads the stored version code and date and passes them, with the "Data" object of the
     * bundled version asset, straight to the success callback instead of running
     * CheckVersionAsyncTask.
     */
    private void checkVersionCode() {
        String versionCode = PreferenceUtil.instance(SplashActivity.this).getValue("versionCode");
        String versionDate = PreferenceUtil.instance(SplashActivity.this).getValue("versionDate");

        // With nothing stored yet, as on a first launch, the defaults are "0.0" and an empty date.
        if (versionCode == null)
            versionCode = "0.0";
        if (versionDate == null)
            versionDate = "";

        try {
            // version info is read from the bundled asset file
            OnCheckVersionAsyncTaskPostExecute(chinaConfig("version").getJSONObject("Data"), versionCode, versionDate);
        } catch (JSONException e) {
            // A missing "Data" object is printed and startup does not continue from here.
            e.printStackTrace();
        }
    }

    /**
     * A null version skips the config step entirely. Otherwise the whole config asset is passed
     * on, and the callback reads its "Data" object.
     */
    public void requestVersionConfig(final String versionCheck, final String dateCheck) throws Exception {
        Log.e("Alrazo", "checkresourceVer requestVersionConfig:  " + versionCheck + " " + dateCheck);
        if (versionCheck != null) {
            OnRequestVersionConfigAsyncTaskPostExecute(chinaConfig("config"), versionCheck, dateCheck);
        }
    }

    /**
     * Performs links redirect from push notification
     *
     * @param link - link where should be redirected user
     */
    public void requestNavigateLinkUrl(String link) {

        // A null link is ignored; otherwise the link goes to the last visible activity, used as
        // MainActivity, when one is tracked.
        if (link == null) {
            return;
        }

        final MainActivity activity = (MainActivity) MyApplication.getAppLifeCycleHandler().lastVisibleActivity();

        if (activity != null) {
            activity.requestNavigateLinkUrl(link);
        }
    }

    /**
     * Parses the config. For each jisas entry it stores domain@code and ssl_port@code and collects
     * the code, the text, and its languages joined with "|". For each resource it collects the
     * code and text and stores every item as key@code, the localized strings read elsewhere as
     * network_error@language and similar.
     */
    @Override
    public void OnRequestVersionConfigAsyncTaskPostExecute(final JSONObject resultMarket, final String versionCheck, final String dateCheck) {

        // A null result does nothing, so MainActivity is not launched.
        if (resultMarket != null) {
            try {
                JSONArray jsonArrCodes = new JSONArray();
                JSONArray jsonArrLanguages = new JSONArray();
                JSONArray jsonArrTexts = new JSONArray();

                JSONArray jsonArrCodesR = new JSONArray();
                JSONArray jsonArrTextsR = new JSONArray();

                JSONObject jsonObj = resultMarket.getJSONObject("Data");
                JSONArray lists = jsonObj.getJSONArray("jisas");
                // Stays null when no jisas entry is marked isDefault; when several are marked, the
                // last one is kept.
                String jisasCode = null;

                for (int i = 0; i < lists.length(); i++) {
                    String code = lists.getJSONObject(i).get("code").toString();
                    String domain = lists.getJSONObject(i).get("domain").toString();
                    String jisa_text = lists.getJSONObject(i).get("text").toString();
                    String sslport = lists.getJSONObject(i).get("ssl_port").toString();
                    JSONArray languages = lists.getJSONObject(i).getJSONArray("languages");
                    PreferenceUtil.instance(SplashActivity.this).putKeyValue("ssl_port" + "@" + code, sslport);
                    PreferenceUtil.instance(SplashActivity.this).putKeyValue("domain" + "@" + code, domain);

                    String strLanguage = "";

                    // Each language is followed by "|", so ["en-us","ko-kr"] gives "en-us|ko-kr|".
                    for (int j = 0; j < languages.length(); j++) {
                        strLanguage += languages.getString(j) + "|";
                    }
                    jsonArrCodes.put(code);
                    jsonArrTexts.put(jisa_text);
                    jsonArrLanguages.put(strLanguage);

                    if (lists.getJSONObject(i).getBoolean("isDefault")) {
                        String isDefault = lists.getJSONObject(i).get("code").toString();
                        Log.e("Alrazo", "checkresource defaultCode = " + isDefault);
                        jisasCode = lists.getJSONObject(i).get("code").toString();
                        PreferenceUtil.instance(SplashActivity.this).putKeyValue("defaultCode", jisasCode);
                    }
                }

                PreferenceUtil.instance(SplashActivity.this).putKeyValue("jisasList", jsonArrCodes.toString());
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("jisasTextList", jsonArrTexts.toString());
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("jisasLanguagesList", jsonArrLanguages.toString());

                JSONArray languageCodes = jsonObj.getJSONArray("resources");
                // Stays null without an isDefault resource; when several are marked, the last one
                // is saved.
                String defaultLanguage = null;
                for (int i = 0; i < languageCodes.length(); i++) {
                    String code = ((JSONObject) languageCodes.get(i)).get("code").toString();
                    String resource_text = ((JSONObject) languageCodes.get(i)).get("text").toString();
                    jsonArrCodesR.put(code);
                    jsonArrTextsR.put(resource_text);

                    if (languageCodes.getJSONObject(i).getBoolean("isDefault")) {
                        defaultLanguage = ((JSONObject) languageCodes.get(i)).get("code").toString();
                        Log.e("Alrazo", "checkresource defaultLanguage = " + defaultLanguage);
                        PreferenceUtil.instance(SplashActivity.this).putKeyValue("defaultLanguage", defaultLanguage);
                    }

                    JSONArray jsonLanguages = ((JSONObject) languageCodes.get(i)).getJSONArray("items");
                    for (int j = 0; j < jsonLanguages.length(); j++) {
                        JSONObject item = jsonLanguages.getJSONObject(j);
                        String key = item.getString("key");
                        String value = item.getString("value");
                        // Localized strings are keyed by text key and resource code, for example
                        // "common_retry@en-us".
                        PreferenceUtil.instance(SplashActivity.this).putKeyValue(key + "@" + code, value);
                    }
                }

                PreferenceUtil.instance(SplashActivity.this).putKeyValue("languageList", jsonArrCodesR.toString());
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("languageTextList", jsonArrTextsR.toString());
                // The version code and date are stored only after both lists parse, so a failure
                // earlier keeps the previous version values.
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("versionCode", versionCheck);
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("versionDate", dateCheck);
                // Passes false, so setRegion reloads the lists and defaults from the preferences
                // just written.
                setRegion(false, jsonArrCodes, jsonArrLanguages, jsonArrCodesR, jisasCode, defaultLanguage);
            } catch (Exception e) {
                // Any parse failure is only logged, and the startup chain ends without launching
                // MainActivity.
                Log.e("Alrazo", e.getMessage());
            }
        }
    }

    /**
     * Loads a bundled JSON asset: "version" opens resourceVersion.json and "config" opens
     * resourceConfig.json. It reads the stream into a buffer sized by available(), decodes it as
     * UTF-8 and parses it. It returns null when reading or parsing fails.
     */
    private JSONObject chinaConfig(String type) {
        AssetManager mg = getResources().getAssets();
        InputStream inputStream = null;
        JSONObject js = null;
        try {
            if ("version".equals(type)) {
                inputStream = mg.open("resourceVersion.json");
            } else if ("config".equals(type)) {
                inputStream = mg.open("resourceConfig.json");
            }
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String str = new String(buffer, "UTF-8");
            js = new JSONObject(str);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }




}
