/*
 * A URL recognizer that supplies the factory building the fragment for URLs it accepts.
 */
package com.alrazo.android.app.interfaces;

public interface TransactionalFragmentUrlRecognizer extends UrlRecognizer {
    TransactionalFragmentFactory getFactory();
}
