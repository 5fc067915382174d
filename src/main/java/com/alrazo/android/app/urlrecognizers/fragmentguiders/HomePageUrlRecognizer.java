/*
 * Accepts URLs on either domain constant unless they contain "/popup" or "/detail", or start a
 * "/payment" path under the regional or secure shop URL.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;

public class HomePageUrlRecognizer extends UrlRecognizerBase {	
	public HomePageUrlRecognizer() {
		super();
	}
	public HomePageUrlRecognizer(TransactionalFragmentFactory factory) {
		super(factory);
	}

	@Override
	public boolean canHandle(String url) {
		// Null-safe. The regional shop URL is rebuilt from the region in preferences on every
		// call, and "/account" URLs are not excluded, so they also pass this test.
		return 
				url != null 
				&& (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN)) 
				&& !url.contains("/popup")
				&& !url.contains("/detail")
				&& !url.startsWith(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(MainActivity.getInstance()).getRegion()) + "/payment")
				&& !url.startsWith(Consts.URL_SECURE_ALRAZO_SHOP() + "/payment")
				;
	}
}
