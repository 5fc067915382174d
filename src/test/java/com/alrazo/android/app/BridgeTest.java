/*
 * Drives the page-to-app bridge and the settings, permission and debug screens under Robolectric.
 * Most tests start the app from the launcher with `startApp`, take the fragment in the main
 * container, and act as its page would: they post JSON to its `AndroidBridge` or call its
 * `JavascriptConnector` directly. They then read what came out: the last URL the WebView loaded,
 * the preferences, the `Consts` domain fields, or the intent the activity started. `AppTestBase`
 * resets the preferences singleton and domains before each test. Saved state therefore carries
 * over only within one test, for example across `quitApp` in the settings test.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.auth.AuthorityRequest;
import com.alrazo.android.app.views.activities.debug.DebugSettingsActivity;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.fragments.setting.SettingFragment;
import com.alrazo.android.app.views.fragments.webview.GenerousWebViewFragment;
import com.alrazo.android.app.views.fragments.webview.JavascriptConnector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9, 14 and 15: the page's bridge, the settings, permission and debug screens. */
public class BridgeTest extends AppTestBase {

    /** What the page posts to window.AndroidBridge.postMessage. */
    private static void post(Fragment page, String action, String value) {
        // Splices `value` in raw, so callers pass a JSON literal, or null to leave the key out.
        // For example, ("setOfficeCode", "{\"officeCode\": \"cn\"}") sends {"action":
        // "setOfficeCode", "value": {"officeCode": "cn"}}. The action is not escaped, so it must
        // not hold a quote.
        bridge(page).postMessage("{\"action\": \"" + action + "\"" + (value == null ? "" : ", \"value\": " + value) + "}");
        // Runs what the bridge posted to the main looper, so the asserts below see its result.
        idle();
    }

    /**
     * Looked up on each call, so it returns the singleton built during this test after
     * `freshInstall` cleared the old one.
     */
    private static PreferenceUtil preferences() {
        return PreferenceUtil.instance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pageGetsAppInfoAndCanCopyAndOpenTheBrowser() throws Exception {
        MainActivity main = startApp(null);
        Fragment home = shown(main);

        post(home, "requestAppRelatedInfo", null);
        // The answer reaches the page as a loaded javascript: URL, so `loaded` shows the whole
        // call. On a fresh install the device token is the quoted text 'null'.
        assertEquals("javascript:window.onAppRelatedInfoResponse(\"{'deviceToken': 'null','appVersion': '1.0.0','osVersion': '"
                + Build.VERSION.RELEASE + "'}\")", loaded(home));

        post(home, "copyToClipboard", "{\"textUrl\": \"http://share.example/1\"}");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/1", clipboard.getPrimaryClip().getItemAt(0).getText());

        post(home, "openInNativeBrowser", "{\"url\": \"https://news.example/today\"}");
        // `getNextStartedActivity` takes the intent off the queue, so a later check sees only
        // newer starts.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }

    @Test
    public void popupWindowShowsItsTitleAndClosesToItsReturnUrl() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        String returnUrl = US_DOMAIN + "/us/orders/done";
        post(home, "openPopupWindow", "{\"title\": \"Pay\", \"url\": \"https://pay.example/start\", \"returnUrl\": \"" + returnUrl + "\"}");

        // The popup is pushed over the home gate, so it is now the container's fragment.
        Fragment popup = shown(main);
        assertTrue(popup instanceof GenerousWebViewFragment);
        assertEquals("https://pay.example/start", loaded(popup));
        assertEquals("Pay", ((TextView) popup.getView().findViewById(R.id.titleText)).getText().toString());
        assertNotEquals("plain-HTTP scripts stay out of a secure page", WebSettings.MIXED_CONTENT_ALWAYS_ALLOW,
                webView(popup).getSettings().getMixedContentMode());
        // False from the client means the WebView loads the URL itself, so the page stays in the
        // popup.
        assertTrue("any site stays in the popup", !shadowOf(webView(popup)).getWebViewClient()
                .shouldOverrideUrlLoading(webView(popup), "https://bank.example/auth"));

        popup.getView().findViewById(R.id.closeButton).performClick();
        idle();
        // Closing pops back to the same home instance rather than a new one. That instance then
        // loads the return URL.
        assertSame(home, shown(main));
        assertEquals(returnUrl, loaded(home));

        // An empty return URL, closed this time through the connector rather than the close
        // button.
        post(shown(main), "openPopupWindow", "{\"title\": \"Help\", \"url\": \"https://help.example\", \"returnUrl\": \"\"}");
        android(shown(main)).requestToClosePopup();
        idle();
        assertSame("without a return URL the popup is popped", home, shown(main));
    }

    @Test
    public void officeCodeSwitchesTheDomainAndResetRebuildsTheGates() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);

        post(home, "setOfficeCode", "{\"officeCode\": \"cn\"}");
        assertEquals("cn", preferences().getRegion());
        assertEquals("http://m.cn.alrazo.example", Consts.URL_ALRAZO_DOMAIN);

        post(home, "onResetGatesRequested", null);
        // Counts WebView reload calls on the home gate: exactly one for the reset.
        assertEquals("the shown gate reloads", 1, shadowOf(webView(home)).getReloadInvocations());
        post(home, "setOfficeCode", "{\"officeCode\": \"kr\"}");
        assertEquals("an unknown office keeps the domain", "http://m.cn.alrazo.example", Consts.URL_ALRAZO_DOMAIN);
        // Puts the domain back to "cn", so the URL loaded below matches the current domain.
        post(home, "setOfficeCode", "{\"officeCode\": \"cn\"}");

        main.loadNewUrl("http://m.cn.alrazo.example/cn");
        idle();
        // After the reset, loading a URL builds a new gate fragment instead of reusing the old
        // one.
        assertNotSame("the home gate is built anew", home, shown(main));
        assertEquals("http://m.cn.alrazo.example/cn", loaded(shown(main)));
    }

    @Test
    public void usageAgreementIsSavedAndOpensThePermissionScreen() {
        MainActivity main = startApp(null);
        // Saving the agreement both stores the flag and starts the permission screen, which
        // `follow` then launches.
        android(shown(main)).onSaveAppUsageAgreement();
        assertTrue(preferences().getUsageAgreement());

        AuthorityRequest request = follow(main);
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[2]);
        assertFalse(request.isFinishing());
        // Answers with request code 998 and four results of 0 (`PERMISSION_GRANTED`), one per
        // requested permission.
        request.onRequestPermissionsResult(998, asked, new int[] {0, 0, 0, 0});
        idle();
        assertTrue("the screen closes once the answer is in", request.isFinishing());
    }

    @Test
    public void permissionScreenClosesAtOnceWhenNothingIsMissing() {
        // Grants all four permissions and the overlay right, so the screen has nothing left to ask
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        AuthorityRequest request = launch(AuthorityRequest.class, null);
        idle();
        assertTrue(request.isFinishing());
    }

    @Test
    public void ticketAppRunsWhenInstalledElseItsStorePageOpens() {
        MainActivity main = startApp(null);
        JavascriptConnector android = android(shown(main));

        android.requestRunTicketApp();
        // The ticket package is not installed yet, so the app opens its store page instead.
        assertEquals("market://details?id=" + Consts.ALRAZO_TICKET_PACKAGE, shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo ticket = new PackageInfo();
        ticket.packageName = Consts.ALRAZO_TICKET_PACKAGE;
        PackageManager packageManager = main.getPackageManager();
        // Installs the package and gives it a MAIN/LAUNCHER activity, so a launcher lookup for the
        // package finds something to start.
        shadowOf(packageManager).installPackage(ticket);
        ComponentName launcher = new ComponentName(Consts.ALRAZO_TICKET_PACKAGE, Consts.ALRAZO_TICKET_PACKAGE + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addActivityIfNotPresent(launcher);
        shadowOf(packageManager).addIntentFilterForActivity(launcher, filter);

        android.requestRunTicketApp();
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(Consts.ALRAZO_TICKET_PACKAGE, run.getPackage());
        // Region "us" and locale "en-us" are the fresh-install defaults passed as extras.
        assertEquals("us", run.getStringExtra("region"));
        assertEquals("en-us", run.getStringExtra("locale"));
    }

    @Test
    public void settingsSaveTheMainGateThatTheNextStartOpens() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        post(home, "showSettings", null);
        Fragment settings = shown(main);
        assertTrue(settings instanceof SettingFragment);

        // The gate buttons are found through the activity because the settings fragment is inside
        // its view tree. The shop button stores index 2.
        main.findViewById(R.id.gateShop).performClick();
        assertEquals(2, preferences().getMainGateIndex());
        settings.getView().findViewById(R.id.closeButton).performClick();
        idle();
        assertSame(home, shown(main));
        // Closing the settings leaves the home WebView alive rather than destroying it.
        assertFalse(shadowOf(webView(home)).wasDestroyCalled());

        // `quitApp` ends the activities but keeps the preferences singleton, so the next start
        // reads the saved gate. The shop gate then loads with navLang=en-us added.
        quitApp();
        assertEquals(US_DOMAIN + "/us/shop?navLang=en-us", loaded(shown(startApp(null))));
    }

    @Test
    public void debugSettingsApplyAndSaveTheSiteUrl() {
        // Launched directly with no intent, without going through the splash.
        DebugSettingsActivity debug = launch(DebugSettingsActivity.class, null);
        ((EditText) debug.findViewById(R.id.urlEditText)).setText("http://dev.alrazo.example");
        debug.findViewById(R.id.applyButton).performClick();
        assertEquals("http://dev.alrazo.example", Consts.URL_ALRAZO_DOMAIN);
        assertTrue(debug.isFinishing());
        assertEquals("앱을 재시작해야함", ShadowToast.getTextOfLatestToast());

        // A new instance fills the field from the saved value, showing that "apply" also stored
        // it.
        debug = launch(DebugSettingsActivity.class, null);
        assertEquals("http://dev.alrazo.example", ((EditText) debug.findViewById(R.id.urlEditText)).getText().toString());
    }
}
