/*
 * Supplies the shop gate fragment, which is kept between calls and replaced only once a reset is
 * pending. The URL is built from the stored region. If it parses as an http(s) URL whose host
 * contains the origin domain, the lower-cased stored locale is added as navLang. The fragment
 * takes navigation index 2, the shop URL recognizer and the shop transaction strategy instead of
 * the gate strategy.
 */
package com.alrazo.android.app.factories;

import android.util.Log;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.ShopPageUrlRecognizer;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.viewtransaction.strategies.ShopTransactionStrategy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopFragmentFactory extends GateFragmentFactoryBase {
    public ShopFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager);
    }

    @Override
    public TransactionalFragment create() {
        // A pending reset disposes the current fragment and clears both the field and the flag, so
        // the null branch below runs.
        if (this.fragment != null && this._isResetPending) {
            this.fragment.Dispose();
            this.fragment = null;
            this._isResetPending = false;
        }
        if (this.fragment == null) {
            NavigationManager navigationManager = this.navigationManagerRef.get();

            Log.e("shop", "shopfragmentFactory");

            String url = Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(MainActivity.getInstance()).getRegion());

            // Group 2 is the host part, taken after the scheme's "://" and stopping at a colon,
            // slash or whitespace.
            String regex = "^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$";
            Matcher matcher = Pattern.compile(regex).matcher(url);
            
            // group(2) is only valid after matches() returns true; a URL that fails either test
            // skips the locale step.
            if (matcher.matches()  && matcher.group(2).contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
                String locale = PreferenceUtil.instance(MainActivity.getInstance()).getLocale().toLowerCase();
                if(url.indexOf("?")==-1){
                    url = url+"?navLang=" + locale;
                } else {
                    url = url + "&navLang=" + locale;
                }
            }

            Log.e("ShopFragmentFactory", "url = " + url);

            fragment = ShopFragmentFactory.create(
                    navigationManager,
                    url,
                    ViewTypes.GATE,
                    2,
                    new ShopPageUrlRecognizer(),
                    new ShopTransactionStrategy());
            }
        return this.fragment;
    }
}
