/*
 * Static helpers that build the three tap bar fragments and connect each one to the object it
 * reports to. The office and shop tap bars receive the web view container passed in, while the
 * home tap bar receives the navigation manager instead.
 */
package com.alrazo.android.app.factories;

import android.app.Fragment;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.views.fragments.webview.tapbars.HomeTapBarFragment;
import com.alrazo.android.app.views.fragments.webview.tapbars.OfficeTapBarFragment;
import com.alrazo.android.app.views.fragments.webview.tapbars.ShopTapBarFragment;

public class FragmentFactory {

    /**
     * Each helper returns a new instance typed as a plain Fragment, so callers have to cast if
     * they need the tap bar type.
     */
    public static Fragment createTapBarFragmentForOffice(
        WebviewContainer webViewContainer) {
        // let office control office tap bar.
        OfficeTapBarFragment tapbarBearingFragment = new OfficeTapBarFragment();
        tapbarBearingFragment.setWebViewContainer(webViewContainer);
        return tapbarBearingFragment;
    }

    public static Fragment createTapBarFragmentForShop(
        WebviewContainer webViewContainer) {
        // let shop control shop tap bar.
        ShopTapBarFragment tapbarBearingFragment = new ShopTapBarFragment();
        tapbarBearingFragment.setWebViewContainer(webViewContainer);
        return tapbarBearingFragment;
    }

    /**
     * This is the only helper that takes a navigation manager rather than a web view container.
     */
    public static Fragment createTapBarFragmentForHome(NavigationManager navigationManager) {
        // Activity take responsibility on the Home Tapbar.
        HomeTapBarFragment tapBarFragment = new HomeTapBarFragment();
        tapBarFragment.setNavigationController(navigationManager);
        return tapBarFragment;
    }
}
