/*
 * Matches URLs that start with either domain constant and contain "/account" anywhere, and passes
 * the optional factory through to UrlRecognizerBase.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

public class AccountPageUrlRecognizer extends UrlRecognizerBase {
	public AccountPageUrlRecognizer() {
		super();
	}
	public AccountPageUrlRecognizer(TransactionalFragmentFactory factory) {
		super(factory);
	}

	@Override
	public boolean canHandle(String url) {
		boolean result = false;
		
		// indexOf is called directly, so url must not be null; a "/account" inside a query string
		// also counts.
		int foundIndex = url.indexOf("/account");
		result = (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN)) && (foundIndex != -1);

		return result;
	}
}
