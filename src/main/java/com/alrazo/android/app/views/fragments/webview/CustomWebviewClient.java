/*
 * Intercepts navigation, page-load events, SSL and load errors, and downloads for a WebView hosted
 * by a WebviewContainer, and reports back to that container and to a NavigationManager. Each
 * navigation is first checked for connectivity, then has a navLang query parameter added when the
 * host is the app's own domain. It is then routed: the WebView loads it in place, a fragment built
 * by a factory takes it, the navigation manager takes it, or the container's URL recognizer takes
 * it. Page start and finish drive the container's loading bar, and after a successful finish the
 * back history is cleared on most own-domain pages. data: URL downloads are decoded and written to
 * the public Downloads folder.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.utils.DefaultAlertDialogHelper;
import com.alrazo.android.app.utils.NetworkHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both collaborators are held through weak references so this client does not keep the fragment or
 * navigation manager alive; most callbacks dereference them directly and so assume the referents
 * still exist while the WebView is delivering events.
 */
public class CustomWebviewClient extends WebViewClient implements DownloadListener {
    protected final WeakReference<WebviewContainer> webViewContainerRef;
    protected final WeakReference<NavigationManager> navigationManagerRef;

    public CustomWebviewClient(WebviewContainer webViewContainer, NavigationManager navigationManager)
    {
        webViewContainerRef = new WeakReference<>(webViewContainer);
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);

    }

    /**
     * Returning true stops the WebView from loading the URL itself and returning false lets it
     * proceed; when it proceeds, the rewritten URL is recorded as the container's last loaded URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(getClass().getSimpleName(), "shouldOverrideUrlLoading url: " + url);
        // URLs under this one fixed host are always sent to a popup window and never loaded in
        // this WebView.
        if (url.startsWith("https://wx.tenpay.com")) {
            navigationManagerRef.get().openPopupWindow("requestToClosePopup", url, "");
            return true;
        }

        boolean shouldOverride = true;
        boolean isProcessed = false;

        // Without connectivity an info dialog is shown and the navigation is blocked; its retry
        // button only dismisses the dialog, so the user has to tap the link again.
        Context context = webViewContainerRef.get().getSelf().getActivity();
        if(!NetworkHelper.IsNetworkAvailable(context)) {
            String ln = PreferenceUtil.instance(context).getLocale();
            String title = context.getString(R.string.common_info);
            String desc = context.getString(R.string.network_error);
            // A string stored in preferences under "key@locale" overrides the bundled resource
            // text, and the resource text is used when no locale is set or no override is stored.
            if (ln != null) {
                if (PreferenceUtil.instance(context).isExist("common_info@"+ln) != null) {
                    title = PreferenceUtil.instance(context).isExist("common_info@"+ln);
                }
                if (PreferenceUtil.instance(context).isExist("network_error@"+ln) != null) {
                    desc = PreferenceUtil.instance(context).isExist("network_error@"+ln);
                }
            }
            AlertDialog.Builder dialogBuilder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(context, title, desc);
            dialogBuilder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialogBuilder.create().show();
            Log.d("CustomerWebViewClient", "shouldOverride == true, url =" + url);
            return true;
        }

        WebviewContainer webviewContainer = webViewContainerRef.get();
        ViewTypes viewType = webviewContainer.getViewType();

        String regex = "^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$"; // Domain Regular Expression
        Matcher match = Pattern.compile(regex).matcher(url);

        // add navLang parameter in url
        if (match.matches()) {
            String domain = match.group(2);
            if (domain.contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
                String ln = PreferenceUtil.instance(MainActivity.getInstance()).getLocale().toLowerCase();
                String fragment = match.group(10) == null ? "" : match.group(10);
                url = url.substring(0, url.length() - fragment.length());
                if (!url.contains("?")) {
                    url = url + "?navLang=" + ln;
                } else {
                    url = url + "&navLang=" + ln;
                }
                url = url + fragment;
            }
        }

        Log.d("CustomerWebViewClient", "shouldOverride, url ="+url);

        // The gate view tries its own recognizer first, but only when the recognizer asks for
        // that, and then looks up a fragment factory for the URL.
        if (viewType == ViewTypes.GATE) {
            UrlRecognizer recognizer = webviewContainer.getUrlRecognizer();
            if (recognizer != null && recognizer.shouldCheckMyselfFirst() && recognizer.canHandle(url)) {
                // the gate loads this url by itself
                isProcessed = true;
                shouldOverride = false;
            }

            if (!isProcessed) {
                NavigationManager navigationManager = navigationManagerRef.get();
                TransactionalFragmentFactory factory = navigationManager.getFragmentFactoryFor(url);

                if (factory != null) {
                    TransactionalFragment instance = factory.create();
                    // If the factory yields a fragment equal to this container, the URL belongs
                    // here and the WebView loads it in place; otherwise the new fragment is handed
                    // to the navigation manager and this WebView stays put.
                    if (instance.equals(webviewContainer)) {
                        isProcessed = true;
                        shouldOverride = false;
                    } else {
                        navigationManagerRef.get().handle(url, instance);
                        isProcessed = true;
                        shouldOverride = true;
                    }
                }
            }
        } else {
            // Other view types require a recognizer; URLs it accepts load in place and show the
            // tab bar, and all others go to the navigation manager to find a taker, so this branch
            // always marks the URL as processed.
            WebviewContainer container = webViewContainerRef.get();
            UrlRecognizer recognizer = container.getUrlRecognizer();
            if (recognizer.canHandle(url))
            {
                setTapBarVisible();
                isProcessed = true;
                shouldOverride = false;
            }
            else
            {
                shouldOverride = true;
                isProcessed = true;
                if (navigationManagerRef != null && navigationManagerRef.get() != null) {
                    navigationManagerRef.get().findTakerFor(url);
                }
            }
        }

        // operates default routine.
        if (!isProcessed) {
            Log.d("UK", "shouldOverride == false");
            Log.d("UK", "url: " + url);
            navigationManagerRef.get().tryToOpen(url);
        }

        if (!shouldOverride) {
            webviewContainer.setLastLoadedUrl(url);
        }

        Log.d("CustomerWebViewClient", "shouldOverride == " + (shouldOverride ? "true" : "false") + ", url =" + url);
        return shouldOverride;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // The same offline dialog is shown here, and the load already under way is stopped; the
        // loading bar is still made visible afterwards in either case.
        Context context = webViewContainerRef.get().getSelf().getActivity();
        if(!NetworkHelper.IsNetworkAvailable(context)) {
            String ln = PreferenceUtil.instance(context).getLocale();
            String title = context.getString(R.string.common_info);
            String desc = context.getString(R.string.network_error);
            if (ln != null) {
                if (PreferenceUtil.instance(context).isExist("common_info@"+ln) != null) {
                    title = PreferenceUtil.instance(context).isExist("common_info@"+ln);
                }
                if (PreferenceUtil.instance(context).isExist("network_error@"+ln) != null) {
                    desc = PreferenceUtil.instance(context).isExist("network_error@"+ln);
                }
            }
            AlertDialog.Builder dialogBuilder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(context, title, desc);
            dialogBuilder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialogBuilder.create().show();
            view.stopLoading();
        }
        setLoadingBarVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        setLoadingBarVisibility(View.GONE);
        // Flushes WebView cookies to persistent storage once each page has finished loading.
        CookieSyncManager.getInstance().sync();
        WebviewContainer webviewContainer = webViewContainerRef.get();

        boolean networkAvailable = NetworkHelper.IsNetworkAvailable(webviewContainer.getSelf().getActivity());
        Log.e("CustomWebview", "url = "+url);

        // When offline, the container is not told the load finished and the transition loading
        // view is not faded out.
        if(networkAvailable)
        {
            webviewContainer.onPageLoadFinished();
            webviewContainer.fadeoutTransitionLoadingView();
            // clear history on own domain pages except popup, detail and payment pages.
            if( (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN))
                    && !url.contains("/popup") && !url.contains("/detail")
                    && !(url.startsWith(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(MainActivity.getInstance()).getRegion())+"/payment") || url.startsWith(Consts.URL_SECURE_ALRAZO_SHOP()+"/payment"))) {
                webviewContainer.clearHistory();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Log.e("webView", "onReceivedSslError");

        // Dialog texts start from built-in English and are replaced by per-locale preference
        // strings when present.
        FragmentActivity activity = webViewContainerRef.get().getSelf().getActivity();
        String title = "Certificate Guide";
        String message = "Certificate is untrusted. The page cannot be opened.";
        String ok = "Ok";
        String cancel = "Cancel";

        String ln = PreferenceUtil.instance(activity).getLocale();
        if (ln != null) {
            if (PreferenceUtil.instance(activity).isExist("network_ssl_error_title@"+ln) != null) {
                title = PreferenceUtil.instance(activity).isExist("network_ssl_error_title@"+ln);
            }
            if (PreferenceUtil.instance(activity).isExist("network_ssl_error@"+ln) != null) {
                message = PreferenceUtil.instance(activity).isExist("network_ssl_error@"+ln);
            }
            if (PreferenceUtil.instance(activity).isExist("common_ok@"+ln) != null) {
                ok = PreferenceUtil.instance(activity).isExist("common_ok@"+ln);
            }
            if (PreferenceUtil.instance(activity).isExist("common_cancel@"+ln) != null) {
                cancel = PreferenceUtil.instance(activity).isExist("common_cancel@"+ln);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        builder.setMessage(message);

        // The request is cancelled at once, before the user sees anything, so the page with the
        // bad certificate never loads; the dialog only informs the user.
        handler.cancel();

        // The dialog cannot be dismissed by Back or by tapping outside, and its single button
        // loads the region's home URL.
        builder.setTitle(title).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                webViewContainerRef.get().loadUrl(Consts.URL_ALRAZO_DOMAIN(PreferenceUtil.instance(MainActivity.getInstance()).getRegion()));
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webViewContainerRef.get().setLastLoadedUrl(null);
    }

    /**
     * Newer error callback with the request and error objects; unlike the older one, it also hides
     * the loading bar.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        setLoadingBarVisibility(View.GONE);
        webViewContainerRef.get().setLastLoadedUrl(null);
    }

    /**
     * Host lookup and unsupported-scheme or unsupported-auth errors skip the dialog; any other
     * code shows a server-error dialog whose retry reloads the container. In every case the
     * container then loads the error URL stored in preferences, and a toast shows the code and
     * URL.
     */
    protected void showServerErrorInfoIfAppropriate(int code, String url) {
        final Context context = webViewContainerRef.get().getSelf().getActivity();
        if(code != WebViewClient.ERROR_HOST_LOOKUP
                && code != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME
                && code != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            // With no activity the method returns before the dialog, the error page and the toast,
            // but only for codes that would show the dialog.
            if (context == null)
                return;
            AlertDialog.Builder dialogBuilder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(context, context.getString(R.string.common_info), context.getString(R.string.server_error));
            dialogBuilder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    webViewContainerRef.get().reload();
                }
            });

            dialogBuilder.create().show();
        }

        // display default page
        webViewContainerRef.get().loadUrl(PreferenceUtil.instance(context).getErrorUrl());

        Toast.makeText(context, "code : "+code+" url : "+url, Toast.LENGTH_LONG).show();
    }

    protected void setLoadingBarVisibility(int visibility) {
        WebviewContainer webviewContainer = webViewContainerRef.get();
        webviewContainer.setLoadingVisibility(visibility);
    }

    private void setTapBarVisible() {
        WebviewContainer webviewContainer = webViewContainerRef.get();
        webviewContainer.setTapBarVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d("CustomWebview", "startDownload");

        // Only inline data: URLs are saved; any other download URL is ignored.
        if(url.startsWith("data:"))
        {
            createAndSaveFileFromBase64Url(url);
        }
    }

    /**
     * Returns the path of the target file, including when writing failed and the IOException was
     * only logged.
     */
    public String createAndSaveFileFromBase64Url(String url) {
        File downloadDir  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String filetype = url.substring(url.indexOf("/") + 1, url.indexOf(";") < 0 ? url.indexOf(",") : url.indexOf(";"));
        String filename = "easyjoinQrcode.png";
        File file = new File(downloadDir, filename);
        Context context = webViewContainerRef.get().getSelf().getActivity();
        try {
            if(!downloadDir.exists())
            {
                downloadDir.mkdirs();
            }
            // Finds the first free name, trying the base name, then "(1)", "(2)" and so on, e.g.
            // if the base name and "(1)" exist, the file becomes "(2)".
            int i = 1;
            while(file.exists())
            {
                filename = String.format("easyjoinQrcode(%d).png", i++);
                file = new File(downloadDir, filename);
            }
            file.createNewFile();

            // The payload is everything after the first comma; with ";base64," it is
            // Base64-decoded (default flags), otherwise it is percent-decoded and stored as UTF-8
            // bytes, e.g. "data:text/plain,a%20b" writes "a b".
            String base64EncodedString = url.substring(url.indexOf(",") + 1);
            byte[] decodedBytes = url.contains(";base64,") ? Base64.decode(base64EncodedString, 0)
                    : Uri.decode(base64EncodedString).getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(decodedBytes);
            }

            //Tell the media scanner about the new file so that it is immediately available to the user.
            Toast.makeText(context, "下载成功 " + filename, Toast.LENGTH_LONG).show();
            // The media scan runs asynchronously and its callback only logs the scanned path and
            // content URI.
            MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
        }

        return file.toString();
    }
}
