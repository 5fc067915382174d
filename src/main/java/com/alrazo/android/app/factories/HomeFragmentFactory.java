/*
 * Supplies the home gate fragment, which is built once and reused until a reset is pending. The
 * start URL comes from the region stored in preferences. If the URL parses as http(s) and its host
 * contains the origin domain, the stored locale is appended in lower case as a navLang query
 * parameter. The fragment gets navigation index 0, the home URL recognizer and the gate
 * transaction strategy.
 */
package com.alrazo.android.app.factories;

import android.util.Log;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.HomePageUrlRecognizer;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.viewtransaction.strategies.GateTransactionStrategy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFragmentFactory extends GateFragmentFactoryBase {
    public HomeFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager);
    }

    @Override
    public TransactionalFragment create() {
        // A pending reset disposes the cached fragment and clears the flag, so the null check
        // below builds a replacement.
        if (this.fragment != null && this._isResetPending) {
            this.fragment.Dispose();
            this.fragment = null;
            this._isResetPending = false;
        }
        if (this.fragment == null)
        {
            NavigationManager navigationManager = this.navigationManagerRef.get();

            String url = Consts.URL_ALRAZO_DOMAIN(PreferenceUtil.instance(MainActivity.getInstance()).getRegion());

            // Group 2 captures the host, which runs from after "://" up to the first colon, slash
            // or whitespace.
            String regex = "^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$";
            Matcher matcher = Pattern.compile(regex).matcher(url);
            
            // matches() is checked first, so group 2 is read only when the whole URL fits the
            // pattern; otherwise the URL is used unchanged.
            if (matcher.matches()  && matcher.group(2).contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
                String locale = PreferenceUtil.instance(MainActivity.getInstance()).getLocale().toLowerCase();
                if(url.indexOf("?")==-1){
                    url = url+"?navLang=" + locale;
                } else {
                    url = url + "&navLang=" + locale;
                }
            }

            Log.e("HomeFragmentFactory", "url = " + url);

            fragment = HomeFragmentFactory.create(navigationManager,
                    url,
                    ViewTypes.GATE,
                    0,
                    new HomePageUrlRecognizer(),
                    new GateTransactionStrategy());
        }
        return this.fragment;
    }
}
