/*
 * Accepts office-page URLs for the current region or the secure office URL, excludes popup and
 * detail pages, and asks to be checked first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;

public class OfficePageUrlRecognizer extends UrlRecognizerBase {
	public OfficePageUrlRecognizer() {
		super();
	}
	public OfficePageUrlRecognizer(TransactionalFragmentFactory factory) {
		super(factory);
	}

	@Override
	public boolean shouldCheckMyselfFirst() {
		return true; 
	}
	
	@Override
	public boolean canHandle(String url) {
		// The region is read from MainActivity's preferences on each call; "/popup" or "/detail"
		// anywhere in the URL rejects it.
		return 
				url != null 
				&& (url.startsWith(Consts.URL_ALRAZO_OFFICE(PreferenceUtil.instance(MainActivity.getInstance()).getRegion())) || url.startsWith(Consts.URL_SECURE_ALRAZO_OFFICE()))
				&& !url.contains("/popup")
				&& !url.contains("/detail");
	}
}
