/*
 * Claims detail-page URLs that start with either domain constant, and asks to be checked first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

public class SubPageUrlRecognizer extends UrlRecognizerBase {
	
	public SubPageUrlRecognizer() {
		super();
	}
	
	public SubPageUrlRecognizer(TransactionalFragmentFactory factory) {
		super(factory);
	}
	
	@Override
	public boolean shouldCheckMyselfFirst() {
		return true; 
	}
	
	@Override
	public boolean canHandle(String url) {
		boolean result = false;
		
		// Both indices are first occurrences. The test reduces to "/detail" being present, with
		// either no "/popup" or "/detail" earlier. For example, ".../detail/1/popup" passes and
		// ".../popup/detail" fails.
		int detailFoundIndex = url.indexOf("/detail");
		int popupFoundIndex = url.indexOf("/popup");
		result = ((detailFoundIndex != -1 && popupFoundIndex == -1) || (detailFoundIndex != -1 && popupFoundIndex != -1 && detailFoundIndex < popupFoundIndex)) ;
		result = (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN)) && result;
		
		return result;
	}
}
