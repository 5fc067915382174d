/*
 * Checks where the app navigates: deep links through the splash, links handed to the WebView
 * client, the gate tap bars, and the back key. Each test asserts on the shown fragment's view
 * type, container index and loaded URL, and on the back-stack count. Container indexes used here:
 * 0 home, 1 office, 2 shop, 4 popup, 6 account. The local `follow(MainActivity, String)` overloads
 * the base class's `follow(Activity)`. Calls with a main activity and a URL land here and feed a
 * link to the page; they do not start an activity.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.views.activities.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 to 7: deep links, links in a page, the tap bars and the back key. */
public class NavigationTest extends AppTestBase {
    /**
     * A path under /us/detail/, which the recognizers map to the DETAIL view type.
     */
    private static final String DETAIL = US_DOMAIN + "/us/detail/7";

    private static Intent deepLink(String url) {
        // `Uri.encode` escapes the target's ':' and '/', so the whole URL travels as the single
        // "url" query value.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("alrazo://open?url=" + Uri.encode(url)));
    }

    private static ViewTypes typeShown(MainActivity main) {
        // Every shown page is cast to `WebviewContainer`; a fragment that is not one would throw
        // here.
        return ((WebviewContainer) shown(main)).getViewType();
    }

    /** A link the page follows, as the WebView hands it to its client; true when the app took it. */
    private static boolean follow(MainActivity main, String url) {
        WebView webView = webView(shown(main));
        // True means the app took the link (a new fragment, another app or the store). False
        // leaves the load to the same WebView.
        boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return taken;
    }

    /**
     * The back key; where this press asks the page first, it answers that it does not handle it.
     * Runs only what is due now, so a second press comes within the 2 s of the first.
     */
    private static void back(MainActivity main) {
        Fragment page = shown(main);
        // Clears the shadow's last URL, so the check below sees only a javascript ask made by this
        // press.
        ReflectionHelpers.setField(shadowOf(webView(page)), "lastUrl", null); // forgets an earlier press's ask
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // When the activity asked the page, this answers "not handled", letting the app's own back
        // handling go on.
        if ("javascript:window.shouldHandleBackKey()".equals(loaded(page))) {
            bridge(page).postMessage("{\"action\": \"onShouldHandleBackKeyResponse\", \"value\": {\"boolean\": false}}");
        }
        // Unlike `idle()`, which advances 6 s, this runs only tasks already due, so the clock
        // stays inside the double-press window.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkOnColdStartOpensTheLinkedPageOverTheGate() {
        MainActivity main = startApp(deepLink(DETAIL));
        assertEquals(ViewTypes.DETAIL, typeShown(main));
        assertEquals(DETAIL, loaded(shown(main)));
        // One back-stack entry: the detail page sits over the gate that opened first.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void deepLinkWhileRunningIsHandedToTheRunningApp() {
        MainActivity main = startApp(null);
        String office = Consts.URL_ALRAZO_OFFICE("us");
        // With the app already running, the splash hands the link on and finishes without showing.
        assertTrue("the splash closes at once", launchSplash(deepLink(office)).isFinishing());
        idle();
        assertEquals(ViewTypes.GATE, typeShown(main));
        // The office link selects the gate at container index 1 rather than stacking a page.
        assertEquals(1, ((WebviewContainer) shown(main)).getContainerIndex());
        assertEquals(office, loaded(shown(main)));
    }

    @Test
    public void linksGoToTheFragmentTheirRecognizerPicks() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);

        assertFalse("a gate keeps its own pages", follow(main, US_DOMAIN + "/us/news"));
        assertSame(home, shown(main));
        // The gate loads the link in its own WebView, with navLang=en-us appended.
        assertEquals(US_DOMAIN + "/us/news?navLang=en-us", ((WebviewContainer) home).getLastLoadedUrl());

        assertTrue(follow(main, DETAIL));
        assertEquals(ViewTypes.DETAIL, typeShown(main));
        assertEquals(DETAIL + "?navLang=en-us", loaded(shown(main)));
        // `idle` has run out the animation, so the shared transition flag is back to false.
        assertFalse("the transition has ended", ViewTransactionManager.IsAnimating);

        // a second animated change is shown too, not parked: from a detail, a popup page
        assertTrue(follow(main, US_DOMAIN + "/us/popup/notice"));
        assertEquals(ViewTypes.POPUP, typeShown(main));
        // The popup recognizer's container index is 4; the account page below uses 6.
        assertEquals(4, ((WebviewContainer) shown(main)).getContainerIndex());

        assertTrue(follow(main, US_DOMAIN + "/us/account/login"));
        assertEquals(6, ((WebviewContainer) shown(main)).getContainerIndex());

        // a gate from a popup: the popup is popped, then the gate is shown
        assertTrue(follow(main, Consts.URL_ALRAZO_SHOP("us")));
        // The popup was popped and the shop gate (index 2) is shown.
        assertEquals(2, ((WebviewContainer) shown(main)).getContainerIndex());
        assertEquals(ViewTypes.GATE, typeShown(main));
    }

    @Test
    public void aGateLinkFromTwoStackedPagesShowsTheGate() {
        MainActivity main = startApp(null);
        follow(main, US_DOMAIN + "/us/detail/product/5521");
        follow(main, US_DOMAIN + "/us/popup/coupon/77");
        follow(main, US_DOMAIN + "/us/member/account/profile");
        // Detail, popup and account pages each add one back-stack entry.
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());

        String office = US_DOMAIN + "/us/office/bonus/2024";
        follow(main, office);
        assertEquals(ViewTypes.GATE, typeShown(main));
        assertEquals(1, ((WebviewContainer) shown(main)).getContainerIndex());
        assertEquals(office + "?navLang=en-us", loaded(shown(main)));
        // Reaching a gate clears all three stacked entries.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void gatesTurnAsOneCubeTheLeavingFaceOnTheOtherSide() {
        MainActivity main = startApp(null);
        View home = shown(main).getView();
        main.findViewById(R.id.officeButton).performClick();
        // Lets the switch animation run to its end, so the rotation read below is final.
        idle();
        // the office turns in from rotationY 90 to 0, so the home turns on from 0 to -90: one cube
        assertEquals(-90f, home.getRotationY(), 0f);
    }

    @Test
    public void recognizersPickByPathAndItsOrder() {
        MainActivity main = startApp(null);
        assertEquals(ViewTypes.POPUP, main.getFragmentFactoryFor(US_DOMAIN + "/us/popup/detail/1").create().getViewType());
        // "/us/detail/account" matches both account and detail, and the account recognizer wins
        // because it is checked first.
        assertEquals("account comes first", 6, main.getFragmentFactoryFor(US_DOMAIN + "/us/detail/account").create().getContainerIndex());
        // A path without the /us/ office segment still maps to the shop gate.
        assertEquals(2, main.getFragmentFactoryFor(US_DOMAIN + "/orders/9").create().getContainerIndex());
        assertEquals("a shop payment page is no shop gate page", 0,
                main.getFragmentFactoryFor(US_DOMAIN + "/us/shop/payment/1").create().getContainerIndex());
        // A mailto: link has no factory at all, rather than a default one.
        assertEquals(null, main.getFragmentFactoryFor("mailto:help@alrazo.example"));
    }

    @Test
    public void otherSchemesGoToAnotherAppOrTheStore() {
        MainActivity main = startApp(null);

        // tel: links leave the WebView and go to an ACTION_VIEW intent with the same data.
        assertTrue(follow(main, "tel:0101234567"));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:0101234567", call.getDataString());

        assertTrue(follow(main, "intent://pay#Intent;scheme=wallet;package=com.wallet.example;end"));
        // The package named in the intent: URL is not installed in this test, so a store search
        // for it opens.
        assertEquals("market://search?q=com.wallet.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeBarSwitchesGatesAndTheirBarsLoadTheirPages() {
        MainActivity main = startApp(null);

        main.findViewById(R.id.shopButton).performClick();
        idle();
        Fragment shop = shown(main);
        assertEquals(2, ((WebviewContainer) shop).getContainerIndex());
        int[] shopButtons = {R.id.viewOrderButton, R.id.trackerButton, R.id.myBasketButton, R.id.homeButton};
        String[] shopUrls = {Consts.URL_ALRAZO_SALES_ORDERS("us"), Consts.URL_ALRAZO_SALES_DELIVERIES("us"),
                Consts.URL_ALRAZO_SALES_CART("us"), Consts.URL_ALRAZO_SHOP("us")};
        for (int i = 0; i < shopButtons.length; i++) {
            // Each shop bar button loads its URL into the same shop fragment, rather than pushing
            // a new one.
            main.findViewById(shopButtons[i]).performClick();
            assertEquals(shopUrls[i], loaded(shop));
        }
        main.findViewById(R.id.viewApprovalNumberButton).performClick();
        assertTrue(loaded(shop).endsWith("/SettlementSearchr.jsp"));

        // back to the home gate by a link: it shows its bar again
        follow(main, US_DOMAIN + "/us");
        // The home gate at index 0 is shown again, bringing its own bar with it.
        assertEquals(0, ((WebviewContainer) shown(main)).getContainerIndex());
        main.findViewById(R.id.officeButton).performClick();
        idle();
        Fragment office = shown(main);
        assertEquals(1, ((WebviewContainer) office).getContainerIndex());
        int[] officeButtons = {R.id.orgTreeButton, R.id.incentiveButton, R.id.subIncomeButton, R.id.myAlrazoButton, R.id.myOfficeButton};
        String[] officeUrls = {Consts.URL_ALRAZO_OFFICE_TREE("us"), Consts.URL_ALRAZO_OFFICE_SPONSOR("us"),
                Consts.URL_ALRAZO_OFFICE_LOWER_SALES("us"), Consts.URL_ALRAZO_OFFICE_SCHEDULE("us"), Consts.URL_ALRAZO_OFFICE("us")};
        for (int i = 0; i < officeButtons.length; i++) {
            main.findViewById(officeButtons[i]).performClick();
            assertEquals(officeUrls[i], loaded(office));
        }
    }

    @Test
    public void backAsksThePageThenGoesBackInHistoryThenPopsThenExitsOnTheSecondPress() {
        MainActivity main = startApp(null);
        follow(main, DETAIL);
        Fragment detail = shown(main);

        // With history, the first press goes back inside the WebView and leaves the fragment stack
        // alone.
        shadowOf(webView(detail)).setCanGoBack(true);
        back(main);
        assertEquals(1, shadowOf(webView(detail)).getGoBackInvocations());

        shadowOf(webView(detail)).setCanGoBack(false);
        back(main);
        // Without history, the detail is popped.
        assertEquals("the detail is popped back to its gate", ViewTypes.GATE, typeShown(main));
        // Finishes the pop's transition before the next press.
        idle();

        back(main);
        // On a gate, the first press only warns; a second press inside the window finishes the
        // activity.
        assertEquals("Press back once more to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
