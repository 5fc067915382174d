/*
 * A site page: it turns on JavaScript and DOM storage, exposes two bridge objects to the page, and
 * loads whatever URL waits in initialUrl once the base class has built the WebView. For gate pages
 * it places a section tap bar, picked by container index, into the base's container and removes it
 * when this fragment itself is removed. Results of the QR scanner and of a file picker come back
 * through onActivityResult: a scan result is passed into the page as a JavaScript call, and a
 * picked file is copied to the cache and uploaded. A reload can be requested ahead of time and
 * runs on the next resume.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.factories.FragmentFactory;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.views.activities.qr.ScanQrActivity;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * A page of the site: its WebView talks to the app through the bridge objects, and a gate shows its
 * section's tap bar (index 0 home, 1 office, 2 shop).
 */
public class WebViewFragment extends WebViewFragmentBase {
    /**
     * The scanner must be started with this code, or its result is ignored in onActivityResult.
     */
    public static final int QR_REQUEST_CODE = 1000;
    private static final int FILE_CHOOSER_REQUEST_CODE = 2000;

    /**
     * Set by setIsReloadPending and cleared only when the reload actually runs.
     */
    private boolean isReloadPending;
    /**
     * Kept so onDestroyView can remove the bar from the activity's fragment manager.
     */
    private Fragment tapBarFragment;

    public WebViewFragment() {
    }

    public WebViewFragment(ViewTypes viewType, int containerIndex, UrlRecognizer urlRecognizer,
                           ViewTransactionStrategy transactionStrategy, NavigationManager navigationManager) {
        super(viewType, containerIndex, urlRecognizer, transactionStrategy, navigationManager);
    }

    public void setInitialUrl(String url) {
        initialUrl = url;
    }

    /**
     * The page reloads when it is shown again, or at once when it is the one shown.
     */
    public void setIsReloadPending(boolean isReloadPending) {
        this.isReloadPending = isReloadPending;
        // When not resumed, the flag just waits for onResume.
        if (isResumed()) {
            reloadIfPending();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfPending();
    }

    private void reloadIfPending() {
        // Without a WebView the flag stays set, so the reload happens after the view is rebuilt
        // and resumed.
        if (isReloadPending && webView != null) {
            isReloadPending = false;
            webView.reload();
        }
    }

    @Override
    protected void initializeViewComponents() {
        // Only gates get a tap bar; other view types leave the container empty.
        if (getViewType() != ViewTypes.GATE) {
            return;
        }
        switch (getContainerIndex()) {
            case 0:
                tapBarFragment = FragmentFactory.createTapBarFragmentForHome(navigationManagerRef.get());
                break;
            case 1:
                // The office and shop bars are given this page, the home bar the navigation
                // manager.
                tapBarFragment = FragmentFactory.createTapBarFragmentForOffice(this);
                break;
            case 2:
                tapBarFragment = FragmentFactory.createTapBarFragmentForShop(this);
                break;
            default:
                // An unknown index gets no bar and no transaction.
                return;
        }
        // the tap bars are framework fragments, so the activity's framework manager places them
        getActivity().getFragmentManager().beginTransaction()
                .replace(tapBarContainer.getId(), tapBarFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Removed only when this fragment itself is being removed; otherwise only the reference is
        // dropped.
        if (tapBarFragment != null && isRemoving()) {
            getActivity().getFragmentManager().beginTransaction().remove(tapBarFragment).commitAllowingStateLoss();
        }
        tapBarFragment = null;
        super.onDestroyView();
    }

    @Override
    protected void setWebViewClient() {
        // The same client object also receives the page's downloads.
        CustomWebviewClient webViewClient = new CustomWebviewClient(this, navigationManagerRef.get());
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(webViewClient);
        // A base chrome client, with default handling for each callback.
        webView.setWebChromeClient(new WebChromeClient());
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void initializeWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The page reaches these as window.AndroidBridge and window.Android; both get this page
        // and the navigation manager.
        webView.addJavascriptInterface(new AndroidBridge(this, navigationManagerRef.get()), "AndroidBridge");
        webView.addJavascriptInterface(new JavascriptConnector(this, navigationManagerRef.get()), "Android");

        // initialUrl holds either the URL set through setInitialUrl or one that loadUrl kept while
        // the WebView did not exist.
        if (initialUrl != null) {
            webView.loadUrl(initialUrl);
        }
    }

    @Override
    public void showFileChooserForKitkat() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Any MIME type, but only openable content, so copyToCache can read it as a stream.
        startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void imageChooser() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or picker, or a result without data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == QR_REQUEST_CODE) {
            // Both values are escaped for single-quoted literals, so a scanned O'K arrives in the
            // page as O'K instead of ending the string early.
            loadUrl("javascript:window.onOpenCameraQRResponse('"
                    + quoted(data.getStringExtra(ScanQrActivity.EXTRA_RESULT)) + "', '"
                    + quoted(data.getStringExtra(ScanQrActivity.EXTRA_MODE)) + "')");
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE && data.getData() != null && webView != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                // The upload URL is built from the secure domain as it stands now, and the map of
                // extra values is passed empty.
                new UploadFile(file, Consts.URL_UPLOAD_FILE(), new HashMap<String, String>(), webView).run();
            }
        }
    }

    /**
     * A value to put inside a JavaScript string literal, delimited by quote, of a javascript: URL,
     * whose percent escapes the web view decodes before it runs the script.
     */
    public static String quoted(String text, char quote) {
        // Backslashes are doubled first, or the backslashes added before quotes would be doubled
        // too; % becomes %25 so the web view's percent-decoding gives the text back, e.g. it's 5%
        // becomes it\'s 5%25.
        return text == null ? "" : text.replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote)
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    /** A value to put inside a single-quoted JavaScript string literal of a javascript: URL. */
    static String quoted(String text) {
        return quoted(text, '\'');
    }

    /**
     * Copies the picked document into the cache folder under its own name; null when it can't be
     * read.
     */
    private File copyToCache(Uri uri) {
        String name = uri.getLastPathSegment();
        // Only the part after the last separator is kept, e.g. "docs/a.pdf" gives "a.pdf"; with no
        // segment the file is called "upload", and a later pick of the same name overwrites it.
        File file = new File(requireContext().getCacheDir(), name == null ? "upload" : new File(name).getName());
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies until read returns -1 at end of stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
