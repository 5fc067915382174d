/*
 * A transactional fragment holding a web view, with page loading, history, reload, popup and
 * file-chooser controls. ViewTransactionManager compares a parked container's pending URL with the
 * current container's last loaded URL, and reloads the current page instead of showing a second
 * container for that same URL.
 */
package com.alrazo.android.app.interfaces;

public interface WebviewContainer extends TransactionalFragment {
     
     void clearHistory();
     void handleBackKey();
     void loadUrl(String url);
     void goBack();
     boolean canGoBack();
     void reload();
     void setReturnUrl(String url);
     String getReturnUrl();
     String getUrl();
     void requestToClosePopup();
     void enableDebuggingMode();
     void onPageLoadFinished();
     void showFileChooserForKitkat();
     void imageChooser();
     void setLastLoadedUrl(String url);
     void setTapBarVisibility(int visibility);
     void setTitleForPopupWindow(String title);
     String getLastLoadedUrl();
     void fadeoutTransitionLoadingView();
     String getPendingUrl();
     public void setLoadingVisibility(int visibility);
}
