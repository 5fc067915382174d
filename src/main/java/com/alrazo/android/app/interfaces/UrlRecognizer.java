/*
 * Tests URLs for handling; TransactionalFragmentManager uses canHandle to pick a factory.
 */
package com.alrazo.android.app.interfaces;

public interface UrlRecognizer {
     boolean canHandle(String url);
     boolean shouldCheckMyselfFirst();
}
