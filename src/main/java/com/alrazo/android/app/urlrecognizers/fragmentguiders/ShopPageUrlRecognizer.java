/*
 * Recognizes shop-related URLs in two groups. The first is anything under the regional or secure
 * shop URL except its "/payment" paths. The second is the orders, zipcode, shipping, shop and
 * balance paths on either domain constant. Popup and detail URLs are rejected whatever their
 * prefix, and this recognizer asks to be checked first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;

public class ShopPageUrlRecognizer extends UrlRecognizerBase {
	
	public ShopPageUrlRecognizer() {
		super();
	}
	
	public ShopPageUrlRecognizer(TransactionalFragmentFactory factory) {
		super(factory);
	}
	
	@Override
	public boolean shouldCheckMyselfFirst() {
		return true; 
	}
	
	@Override
	public boolean canHandle(String url) {
		// The four alternatives are ORed together, and the "/popup" and "/detail" exclusions then
		// apply to all of them. The region is read from preferences twice per call.
		return
				url != null && 
				(
						(
								url.startsWith(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(MainActivity.getInstance()).getRegion())) 
							&& !url.startsWith(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(MainActivity.getInstance()).getRegion()) + "/payment")
						)
						||
						(
								url.startsWith(Consts.URL_ALRAZO_DOMAIN + "/orders") 
								|| url.startsWith(Consts.URL_ALRAZO_DOMAIN + "/zipcode")
								|| url.startsWith(Consts.URL_ALRAZO_DOMAIN + "/shipping") 
								|| url.startsWith(Consts.URL_ALRAZO_DOMAIN + "/shop") 
								|| url.startsWith(Consts.URL_ALRAZO_DOMAIN + "/balance")
						)
						||
						(
								url.startsWith(Consts.URL_SECURE_ALRAZO_SHOP())
							&& !url.startsWith(Consts.URL_SECURE_ALRAZO_SHOP() + "/payment")
						)
						||
						(
								url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN + "/orders") 
								|| url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN + "/zipcode")
								|| url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN + "/shipping") 
								|| url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN + "/shop") 
								|| url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN + "/balance")
						)
				) 
				&& !url.contains("/popup") 
				&& !url.contains("/detail")
				;
	}
}
