/*
 * Supplies the office gate fragment, which is cached and rebuilt only after a reset. Its URL is
 * derived from the stored region. When the URL is a well-formed http(s) address on the origin
 * domain, it gets a lower-cased navLang parameter taken from the stored locale. The fragment is
 * created at navigation index 1 with the office URL recognizer and the gate transaction strategy.
 */
package com.alrazo.android.app.factories;

import android.util.Log;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.OfficePageUrlRecognizer;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.viewtransaction.strategies.GateTransactionStrategy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficeFragmentFactory extends GateFragmentFactoryBase {
    public OfficeFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager);
    }

    @Override
    public TransactionalFragment create() {
        // On a pending reset, the old fragment is disposed and the reference and flag are cleared,
        // so the next block creates a fresh one.
        if (this.fragment != null && this._isResetPending) {
            this.fragment.Dispose();
            this.fragment = null;
            this._isResetPending = false;
        }
        if (this.fragment == null) {
            NavigationManager navigationManager = this.navigationManagerRef.get();

            String url = Consts.URL_ALRAZO_OFFICE(PreferenceUtil.instance(MainActivity.getInstance()).getRegion());

            // Group 2 holds the host, meaning everything after "://" and before a colon, slash or
            // whitespace.
            String regex = "^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$";
            Matcher matcher = Pattern.compile(regex).matcher(url);
            
            // The host is read only after a full match; URLs that do not match, or that are on
            // other hosts, are used as they are.
            if (matcher.matches()  && matcher.group(2).contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
                String locale = PreferenceUtil.instance(MainActivity.getInstance()).getLocale().toLowerCase();
                if(url.indexOf("?")==-1){
                    url = url+"?navLang=" + locale;
                } else {
                    url = url + "&navLang=" + locale;
                }
            }

            Log.e("OfficeFragmentFactory", "url = " + url);

            fragment = OfficeFragmentFactory.create(
                    navigationManager,
                    url,
                    ViewTypes.GATE,
                    1,
                    new OfficePageUrlRecognizer(),
                    new GateTransactionStrategy());
        }
        return this.fragment;
    }
}
