/*
 * Claims any URL that starts with either domain constant and contains "/popup", and asks to be
 * checked first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

public class PopupPageUrlRecognizer extends UrlRecognizerBase {
	
	public PopupPageUrlRecognizer() {
		super();
	}
	
	public PopupPageUrlRecognizer(TransactionalFragmentFactory factory) {
		super(factory);
	}
	
	@Override
	public boolean shouldCheckMyselfFirst() {
		return true; 
	}

	@Override
	public boolean canHandle(String url) {
		boolean result = false;
		
		// There is no null check, so url must be non-null. The substring may appear anywhere, so a
		// detail path ending in "/popup" also matches here.
		int foundIndex = url.indexOf("/popup");
		result = (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN)) && (foundIndex != -1);

		return result;
	}
}
