/*
 * Holds the optional fragment factory for every recognizer subclass and leaves canHandle abstract.
 * By default a recognizer does not ask to be checked first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.TransactionalFragmentUrlRecognizer;

public abstract class UrlRecognizerBase implements TransactionalFragmentUrlRecognizer {
	private TransactionalFragmentFactory factory;
	
	/**
	 * Leaves the factory null, so getFactory returns null.
	 */
	public UrlRecognizerBase() {
	}
	
	public UrlRecognizerBase(TransactionalFragmentFactory factory) {
		this.factory = factory;
	}
	
	@Override
	public TransactionalFragmentFactory getFactory() {
        return this.factory;
    }
	
	@Override
    public abstract boolean canHandle(String url);
	
	@Override
	public boolean shouldCheckMyselfFirst() {
		return false;
	}
}
