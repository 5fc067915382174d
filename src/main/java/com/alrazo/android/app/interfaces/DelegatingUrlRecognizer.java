/*
 * A URL recognizer that also acts on a URL itself through handle.
 */
package com.alrazo.android.app.interfaces;

public interface DelegatingUrlRecognizer extends UrlRecognizer {
    void handle(String url);
}
