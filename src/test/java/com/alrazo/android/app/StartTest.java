/*
 * Checks the launcher start: push consent asked on the first start only, region and locale chosen
 * from the device locale, and the home gate URL loaded. Robolectric gives each test fresh
 * preferences. The later-start test therefore makes its own first start and quits before starting
 * again.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.LocaleHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.activities.splash.SplashActivity;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** Jobs 1 and 2: the start from the launcher and the push consent. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentThenShowsHomeGateOfTheDeviceRegion() {
        SplashActivity splash = launchSplash(null);
        assertEquals("Do you agree to receive push notifications?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Declining still counts as an answer: the "has agreed" flag becomes true while the
        // agreement itself is false.
        press(DialogInterface.BUTTON_NEGATIVE);
        idle();
        PreferenceUtil preferences = PreferenceUtil.instance(RuntimeEnvironment.getApplication());
        assertTrue(preferences.hasAgreedForPushRegistration());
        assertFalse(preferences.getAgreedForPushRegistration());

        MainActivity main = follow(splash);
        assertTrue(splash.isFinishing());
        // The default en-US device locale gives region "us" and locale "en-us", which pick the
        // domain and the navLang parameter checked below.
        assertEquals("us", preferences.getRegion());
        assertEquals("en-us", preferences.getLocale());
        assertEquals("m.us.alrazo.example", Consts.ALRAZO_DOMAIN_ORIGIN);
        // Localized strings are stored under key@locale, here "common_retry@en-us".
        assertEquals("Localized strings are stored by language", "Retry", preferences.getValue("common_retry@en-us"));
        assertTrue(shown(main) instanceof WebViewFragment);
        assertEquals(US_DOMAIN + "/us?navLang=en-us", loaded(shown(main)));
    }

    @Test
    public void laterStartAsksNothingAndOpensTheSavedMainGate() {
        startApp(null);
        // Gate index 2 is saved between runs, so the next start opens the /shop gate instead of
        // the region root.
        PreferenceUtil.instance(RuntimeEnvironment.getApplication()).putMainGateIndex(2);
        quitApp();
        // Reset so that the null check below sees only dialogs from the second start.
        ShadowAlertDialog.reset();

        MainActivity main = startApp(null);
        assertNull("consent is asked once", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(US_DOMAIN + "/us/shop?navLang=en-us", loaded(shown(main)));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void unknownCountryAndLanguageTakeTheDefaultRegionAndItsLanguage() {
        MainActivity main = startApp(null);
        PreferenceUtil preferences = PreferenceUtil.instance(RuntimeEnvironment.getApplication());
        // French from France matches no region, so the default region "cn" and its language
        // "zh-cn" are used.
        assertEquals("cn", preferences.getRegion());
        assertEquals("zh-cn", preferences.getLocale());
        assertEquals("http://m.cn.alrazo.example/cn?navLang=zh-cn", loaded(shown(main)));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void deviceLocaleSavedWithoutALanguageIsReadBackTheSame() {
        // Called twice: the second call checks that a locale kept without a separate language part
        // still reads back as Taiwan.
        assertEquals(Locale.TAIWAN, LocaleHelper.getLocale(RuntimeEnvironment.getApplication()));
        assertEquals("the saved code maps back to Taiwan", Locale.TAIWAN, LocaleHelper.getLocale(RuntimeEnvironment.getApplication()));
    }
}
