/*
 * Connects script running in a WebView to native Android behavior. Each @JavascriptInterface
 * method is called from page script, checks that its weakly held container or navigation manager
 * still exists, and then forwards to it or starts an activity. Results reach the page only through
 * callJavaScriptFunction, which loads a "javascript:" URL into the container. Android calls bridge
 * methods off the main thread, so UI work such as toasts, the file chooser and the fragment reset
 * is posted to a main-looper Handler. Choosing a region updates the stored preferences and the
 * domain values in Consts.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.utils.AppInfoHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.utils.WechatUtil;
import com.alrazo.android.app.views.activities.auth.AuthorityRequest;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.activities.qr.ScanQrActivity;

import java.lang.ref.WeakReference;

public class JavascriptConnector {
    /**
     * Both owners are weakly referenced, so holding this bridge does not keep them from being
     * collected. get() returns null once they are gone, which is why most methods check it first.
     */
    private final WeakReference<WebviewContainer> webViewContainerRef;
    private final WeakReference<NavigationManager> navigationManagerRef;
    /**
     * Shared main-thread handler, used only by onPickFileRequested; the other posting methods
     * create their own.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    public JavascriptConnector(WebviewContainer webViewContainer, NavigationManager navigationManager) {
        this.webViewContainerRef = new WeakReference<>(webViewContainer);
        this.navigationManagerRef = new WeakReference<>(navigationManager);
    }

    //기기 토큰, 앱 버전, OS 버전을 웹에 전달함
    @JavascriptInterface
    public void requestAppRelatedInfo() {
        if (webViewContainerRef == null || webViewContainerRef.get() == null)
            return;

        try {
            FragmentActivity activity = webViewContainerRef.get().getSelf().getActivity();
            String deviceToken = PreferenceUtil.instance(activity).regId();
            String appVersion =AppInfoHelper.getCurrentAppVersion(activity);
            String osVersion = Build.VERSION.RELEASE;

            // A null version becomes an empty string so the text "null" is not sent for
            // appVersion; deviceToken gets no such default.
            if(null == appVersion)
                appVersion = "";

            // Builds a call whose single argument is a double-quoted string holding single-quoted
            // pseudo-JSON. For example, token abc, version 1.2 and OS 13 give
            // window.onAppRelatedInfoResponse("{'deviceToken': 'abc','appVersion':
            // '1.2','osVersion': '13'}"). Values are concatenated as they are.
            String command = "window.onAppRelatedInfoResponse(\"{'deviceToken': '" + deviceToken + "',"
                    + "'appVersion': '"+ appVersion + "',"
                    + "'osVersion': '"+ osVersion + "'"
                    + "}\")";

            callJavaScriptFunction(command);

        } catch (Exception e) {
            Log.e("Alrazo", e.getMessage());
        }
    }

    @JavascriptInterface
    public void requestToClosePopup() {
        if (webViewContainerRef == null || webViewContainerRef.get() == null)
            return;

        webViewContainerRef.get().requestToClosePopup();
    }

    @JavascriptInterface
    public void setTapBarVisibility(final boolean visible) {
        Log.d("Alrazo", "setTapBarVisibility requested:" + visible);
        if (webViewContainerRef == null || webViewContainerRef.get() == null) return;

        // Maps the boolean onto View visibility: true becomes VISIBLE and false becomes GONE, so
        // the bar also gives up its layout space.
        webViewContainerRef.get().setTapBarVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @JavascriptInterface
    public void showSettings() {
        Log.d("Alrazo", "showSettings requested");
        if (navigationManagerRef == null || navigationManagerRef.get() == null) return;

        navigationManagerRef.get().showSettings();
    }

    @JavascriptInterface
    public void tryToOpen(final String url) {
        Log.d("Alrazo", "tryToOpen requested:" + url);
        if (navigationManagerRef == null || navigationManagerRef.get() == null) return;

        navigationManagerRef.get().tryToOpen(url);
    }

    @JavascriptInterface
    public void openInNativeBrowser(final String url) {
        Log.d("Alrazo", "openInNativeBrowser requested:" + url);
        if (navigationManagerRef == null || navigationManagerRef.get() == null) return;

        // Delegates to the same navigation call as tryToOpen; any difference in handling is left
        // to NavigationManager.
        navigationManagerRef.get().tryToOpen(url);
    }

    @JavascriptInterface
    public void openPopupWindow(String title, String url, String returnUrl) {
        Log.d("Alrazo", "openPopupWindow requested:" + url);
        if (navigationManagerRef == null || navigationManagerRef.get() == null) return;

        navigationManagerRef.get().openPopupWindow(title, url, returnUrl);
    }

    @JavascriptInterface
    public void copyToClipboard(final String text) {
        if (webViewContainerRef == null || webViewContainerRef.get() == null)
            return;

        try {
            final FragmentActivity activity = webViewContainerRef.get().getSelf().getActivity();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // "공유하기" is only the clip's label; text is the copied content.
            clipboard.setPrimaryClip(ClipData.newPlainText("공유하기", text));

            // The toast has to be shown on the main thread, so it is posted there, while the
            // clipboard write runs on the bridge's calling thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "클립보드에 복사 되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.e("Alrazo", e.getMessage());
        }
    }

    @JavascriptInterface
    public void onShouldHandleBackKeyResponse(final boolean handled) {
        // The page reports whether its script consumed the back key. Native back handling runs
        // only when it did not.
        if (handled) return;

        final NavigationManager navigationManager = navigationManagerRef != null ? navigationManagerRef.get() : null;
        if (null == navigationManager)
            return;
        navigationManager.handleBackKey();
    }

    @JavascriptInterface
    public void onHandleBackKeyResponse(final boolean handled) {
        // Follows the same rule as onShouldHandleBackKeyResponse: native back handling runs only
        // if the page did not handle the key.
        if (handled) return;

        if (navigationManagerRef == null || navigationManagerRef.get() == null) return;
        navigationManagerRef.get().handleBackKey();
    }

    @JavascriptInterface
    public void onPickFileRequested() {
        // The chooser is UI work, so it runs on the main thread. The reference is read inside
        // run(), so if the container has been collected by then, the resulting exception is caught
        // and logged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webViewContainerRef.get().showFileChooserForKitkat();
                } catch (Exception e) {
                    Log.e("Alrazo", e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void onResetGatesRequested() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The reference is checked when the task runs on the main thread, so a manager
                // collected after the request was posted is simply skipped.
                if (navigationManagerRef != null && navigationManagerRef.get() != null) {
                    navigationManagerRef.get().resetFragments();
                }
            }
        });
    }

    /**
     * 지역코드를 저장하고, 저장된 도메인 정보가 있으면 접속 도메인을 변경함.
     */
    @JavascriptInterface
    public void setOfficeCode(String region) {

        Log.e("Alrazo", "setOfficeCode = " + region);

        // The region is always saved first. The domain only switches when a "domain@<region>"
        // entry exists; for region A, this reads "domain@A" and "ssl_port@A". The context comes
        // from MainActivity.getInstance(), not from the container.
        PreferenceUtil.instance(MainActivity.getInstance()).putRegion(region);
        if (PreferenceUtil.instance(MainActivity.getInstance()).isExist("domain@" + region) != null) {
            String domain = PreferenceUtil.instance(MainActivity.getInstance()).getValue("domain@" + region);
            String sslPort = PreferenceUtil.instance(MainActivity.getInstance()).getValue("ssl_port@" + region);

            // Code that reads these Consts values afterwards uses the region's domain: origin and
            // plain domain come from domain alone, and the secure domain also takes sslPort.
            Consts.SET_URL_ALRAZO_DOMAIN_ORIGIN(domain);
            Consts.SET_URL_ALRAZO_DOMAIN(domain);
            Consts.SET_URL_SECURE_ALRAZO_DOMAIN(domain, sslPort);
        }

        Log.e("Alrazo", "setOfficeCode after locale change");
    }

    //region - WebView 추가 기능 제어
    //common functions:
    protected void callJavaScriptFunction(final String command) {
        Log.e("url test", "command = " +command);
        if (webViewContainerRef == null || webViewContainerRef.get() == null) return;
        // The "javascript:" prefix makes loadUrl evaluate the command in the current page instead
        // of navigating away.
        webViewContainerRef.get().loadUrl("javascript:" + command);
    }
    //endregion


    //region - WebView 추가 기능 제어
    //docking button clicks
    @JavascriptInterface
    public void callWeChatSharing(String type, String title, String imgUrl, String linkUrl) {
        Log.d("Alrazo", "callWeChatSharing requested type - " + type + "," + title + "," + imgUrl);

        FragmentActivity activity = this.webViewContainerRef.get().getSelf().getActivity();

        // Sharing goes ahead only while the navigation manager exists, although the manager is not
        // otherwise used here.
        if (this.navigationManagerRef == null || this.navigationManagerRef.get() == null) {
            return;
        }

        // Echoes the request back to the page's window.callWeChatSharing, with each value passed
        // through WebViewFragment.quoted and a final true flag. Native sharing then receives only
        // type and imgUrl; title and linkUrl are not passed to it.
        callJavaScriptFunction("window.callWeChatSharing('" + WebViewFragment.quoted(type) + "','"
                + WebViewFragment.quoted(title) + "','" + WebViewFragment.quoted(imgUrl) + "', true)");

        WechatUtil.sharingText(activity, type, imgUrl);
    }
    //endregion

    @JavascriptInterface
    public void onOpenCameraQRRequested(String paramType) {
        Log.e("Alrazo","onOpenCameraQRRequested - " + paramType);

        FragmentActivity mActivity = webViewContainerRef.get().getSelf().getActivity();
        Intent intent = new Intent(mActivity, ScanQrActivity.class);

        intent.putExtra("mode", paramType);

        // Started from the fragment, so the scan result returns to that fragment's
        // onActivityResult under QR_REQUEST_CODE; "mode" tells ScanQrActivity what the page asked
        // for.
        webViewContainerRef.get().getSelf().startActivityForResult(intent, WebViewFragment.QR_REQUEST_CODE);
    }

    @JavascriptInterface
    public void onCloseApp() {
        Log.d("Alrazo", "onCloseApp requested");
        if (this.navigationManagerRef == null || this.navigationManagerRef.get() == null) {
            return;
        }

        this.navigationManagerRef.get().onCloseApp();
    }

    @JavascriptInterface
    public void onSaveAppUsageAgreement() {
        Log.d("Alrazo", "onSaveAppUsageAgreement requested");
        // The agreement is saved only if the manager exists, but the AuthorityRequest screen is
        // started in either case.
        if (this.navigationManagerRef != null && this.navigationManagerRef.get() != null) {
            this.navigationManagerRef.get().onSaveAppUsageAgreement();
        }

        FragmentActivity activity = this.webViewContainerRef.get().getSelf().getActivity();
        Intent intent = new Intent(activity, AuthorityRequest.class);
        webViewContainerRef.get().getSelf().startActivity(intent);
    }

    @JavascriptInterface
    public void requestRunTicketApp() {
        Log.d("Alrazo", "requestRunTicketApp");

        try {
            FragmentActivity activity = this.webViewContainerRef.get().getSelf().getActivity();
            PackageManager packageManager = activity.getPackageManager();
            String packageName = Consts.ALRAZO_TICKET_PACKAGE;

            Intent intent = null;

            if (Consts.getPackageListCheck(packageName, packageManager)) {
                intent = packageManager.getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("locale", PreferenceUtil.instance(activity).getLocale());
                intent.putExtra("region", PreferenceUtil.instance(activity).getRegion());
            } else {
                String url = "market://details?id=" + packageName;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
