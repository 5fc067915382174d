/*
 * Contract for app-level navigation: routing URLs to fragments, factories or external apps, plus
 * the back key, settings, popup windows, fragment reset and closing the app.
 * ViewTransactionManager calls its checkForPendingFragment when a transition animation ends, so a
 * fragment parked during the animation can be shown.
 */
package com.alrazo.android.app.interfaces;

public interface NavigationManager {
    void handle(String url, TransactionalFragment fragment);

    void handle(String url, TransactionalFragmentFactory factory);
    void popBackStack();
    void showSettings();
    void checkForPendingFragment();
    void handleBackKey();
    boolean callExternalApp(String url);
    void onCloseApp();
    void resetFragments();
    void onSaveAppUsageAgreement();
    void findTakerFor(String url);

    TransactionalFragmentFactory getFragmentFactoryFor(String url);
    void openPopupWindow(String title, String url, String returnUrl);
    void tryToOpen(String url);
}
