package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * Accepts any http or https URL regardless of host, so it fits only as a last resort.
 */
public class SimpleUrlRecognizer extends UrlRecognizerBase {
	public SimpleUrlRecognizer() {
		super();
	}
    public SimpleUrlRecognizer(TransactionalFragmentFactory factory) {
        super(factory);
    }

    @Override
    public boolean canHandle(String url) {
        // Scheme check is case-sensitive; url must not be null.
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
