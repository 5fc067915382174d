/*
 * Calls the web client and download listener of the main activity's page directly, as the web view
 * would. It checks the network and certificate dialogs, navigation, history clearing and saved
 * downloads. Each test starts the app with startApp and reaches the shown fragment's web view
 * through Robolectric shadows.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Environment;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.views.activities.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 16: what the pages' web client takes care of. */
public class WebClientTest extends AppTestBase {

    /**
     * The client registered on the page's web view, read from its Robolectric shadow.
     */
    private static WebViewClient client(Fragment page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withoutNetworkLinksAndPagesShowTheNetworkDialog() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection while the page stays loaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // True means the client handled the URL itself instead of letting the web view load it;
        // the shown fragment must stay the same.
        assertTrue(client(home).shouldOverrideUrlLoading(webView(home), US_DOMAIN + "/us/detail/1"));
        // Runs queued main-looper work so the network dialog is showing before it is checked.
        idle();
        assertEquals("Information", shadowOf(dialog()).getTitle());
        assertEquals("The network is not available. Please try again.", shadowOf(dialog()).getMessage());
        assertEquals(home, shown(main));

        // Reset so the title checked below comes from onPageStarted's dialog, not the earlier one.
        ShadowAlertDialog.reset();
        client(home).onPageStarted(webView(home), US_DOMAIN + "/us", null);
        assertEquals("Information", shadowOf(dialog()).getTitle());
    }

    @Test
    public void sslErrorIsRefusedAndOkGoesHome() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        // An array so the anonymous handler can set a flag that the test then reads.
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };

        // An untrusted-certificate error with no certificate; the handler's cancel must be called,
        // so the page load is refused.
        client(home).onReceivedSslError(webView(home), handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://bad.example"));
        assertTrue(cancelled[0]);
        assertEquals("Certificate", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button on the certificate dialog loads the region root, US_DOMAIN + "/us".
        assertEquals(US_DOMAIN + "/us", loaded(home));
    }

    @Test
    public void ownGatePagesClearTheHistoryOtherPagesKeepIt() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        WebView webView = webView(home);

        // Detail and payment pages keep the back history and the news gate clears it; the shadow
        // flag stays set once true, so the gate page comes last.
        client(home).onPageFinished(webView, US_DOMAIN + "/us/detail/2");
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        client(home).onPageFinished(webView, US_DOMAIN + "/us/shop/payment/1");
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        client(home).onPageFinished(webView, US_DOMAIN + "/us/news");
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void dataDownloadsAreSavedUnderDownloads() throws Exception {
        MainActivity main = startApp(null);
        DownloadListener downloads = shadowOf(webView(shown(main))).getDownloadListener();
        // The PNG signature's first bytes plus three more, encoded without line breaks into a
        // base64 data URL.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String url = "data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP);

        downloads.onDownloadStart(url, "agent", "", "image/png", image.length);
        // The same download twice checks the naming rule when a file already exists.
        downloads.onDownloadStart(url, "agent", "", "image/png", image.length);

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Files go to the public Downloads folder under one fixed name; a clash appends (1), then
        // (2), keeping .png whatever the MIME type.
        assertArrayEquals(image, Files.readAllBytes(new File(folder, "easyjoinQrcode.png").toPath()));
        assertArrayEquals("a second one takes a new name", image,
                Files.readAllBytes(new File(folder, "easyjoinQrcode(1).png").toPath()));

        // A data URL without base64 is saved as its decoded text, so %20 becomes a space and
        // "Hello world" is 11 bytes.
        downloads.onDownloadStart("data:text/plain,Hello%20world", "agent", "", "text/plain", 11);
        assertEquals("a plain data URL is saved as it reads", "Hello world",
                new String(Files.readAllBytes(new File(folder, "easyjoinQrcode(2).png").toPath()), StandardCharsets.UTF_8));
    }
}
