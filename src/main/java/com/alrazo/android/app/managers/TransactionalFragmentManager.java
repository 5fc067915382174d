/*
 * Maps URLs to fragment factories through an ordered list of recognizers, and resets the factories
 * that support it. getFragmentFactoryFor asks each registered recognizer in registration order and
 * returns the factory of the first one that accepts the URL, so an earlier registration wins over
 * a later one for the same URL.
 */
package com.alrazo.android.app.managers;

import android.util.Log;

import com.alrazo.android.app.interfaces.IResetTarget;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.TransactionalFragmentUrlRecognizer;

import java.util.ArrayList;
import java.util.List;

public class TransactionalFragmentManager {

    private List<TransactionalFragmentUrlRecognizer> recognizers = new ArrayList<>();

    /**
     * Returns null when no recognizer accepts the url, including when none are registered.
     */
    public TransactionalFragmentFactory getFragmentFactoryFor(String url) {
        Log.e("TransactionalFragment", "url = "+url);
        for (TransactionalFragmentUrlRecognizer recognizer : recognizers) {
            if (recognizer.canHandle(url)) {
                return recognizer.getFactory();
            }
        }

        return null;
    }

    public void register(TransactionalFragmentUrlRecognizer recognizer) {
        recognizers.add(recognizer);
    }

    public void resetFragments() {
        for (TransactionalFragmentUrlRecognizer recognizer : recognizers) {
            TransactionalFragmentFactory factory = recognizer.getFactory();
            // Factories that do not implement IResetTarget are skipped.
            if (factory instanceof IResetTarget) {
                ((IResetTarget) factory).Reset();
            }
        }
    }

}
