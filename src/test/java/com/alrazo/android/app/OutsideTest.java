/*
 * Covers the app's outward paths: the QR scanner fed synthetic camera frames, a file pick uploaded
 * to a local `StubSite`, WeChat sharing through its SDK callback screen, and the PayOn crypto
 * calls in the payment popup. Results come back to the page as javascript: URLs, read with
 * `loaded`. The upload runs off the main thread, so its test waits with `await` instead of a
 * single `idle`. Only the luminance plane of a frame carries the code.
 */
package com.alrazo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.activities.qr.ScanQrActivity;
import com.alrazo.android.app.views.fragments.webview.JavascriptPayOn;
import com.alrazo.android.app.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 10 to 13: QR scan, file upload, WeChat sharing and the PayOn crypto. */
public class OutsideTest extends AppTestBase {

    /** A camera preview frame (NV21) showing a QR code of the text, or nothing when it is null. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 is a full-size luminance plane plus interleaved chroma at quarter resolution. For
        // 640×480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey-scale once the luminance is written.
        Arrays.fill(frame, (byte) 128);
        // A fresh `BitMatrix` has no bits set, so a null text gives an all-white frame with no
        // code.
        BitMatrix code = text == null ? new BitMatrix(size.width, size.height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Writes luminance only: a set module becomes 0 (black), any other pixel 255
                // (white).
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void qrCodeReadFromTheCameraIsHandedToThePage() throws Exception {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        bridge(home).postMessage("{\"action\": \"onOpenCameraQRRequested\", \"value\": {\"mode\": \"pay\"}}");
        // The main activity started the scanner for a result. Launching it with that same intent
        // lets the result be routed back below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ScanQrActivity scan = launch(ScanQrActivity.class, request.intent);
        // The scanner keeps its camera in a private field, read here to get the preview size and
        // to drive its callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(null, size));
        assertFalse("a frame without a code is passed over", scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("TICKET-42\nSeat 7", size));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Hands the scanner's result to the main activity as the system would.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The newline in the scanned text reaches the page escaped as \n inside the JavaScript
        // string.
        assertEquals("javascript:window.onOpenCameraQRResponse('TICKET-42\\nSeat 7', 'pay')", loaded(home));
    }

    @Test
    public void pickedFileIsUploadedAndTheAnswerHandedToThePage() throws Exception {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        // The backslash and '%' in the name check escaping: the backslash is doubled in the JSON
        // and '%' becomes %25.
        File picked = new File(main.getFilesDir(), "notes\\draft 100%.txt");
        Files.write(picked.toPath(), "twelve bytes".getBytes(StandardCharsets.UTF_8));

        try (StubSite site = new StubSite()) {
            // Points uploads at the stub site; closing it at the end of the block leaves this
            // field pointing at a dead address.
            Consts.URL_SECURE_ALRAZO_DOMAIN = site.url;
            android(home).onPickFileRequested();
            idle();
            ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            // `String.valueOf` turns a null last URL into "null", so the check waits instead of
            // throwing.
            await("the upload's answer", () -> String.valueOf(loaded(home)).startsWith("javascript:window.onPickFileResponse"));
            // The size is 12 because "twelve bytes" is 12 bytes in UTF-8.
            assertEquals("javascript:window.onPickFileResponse('{\"result\": \"ok\", \"field\": \"files\", "
                    + "\"fileName\": \"notes\\\\draft 100%25.txt\", \"size\": 12}')", loaded(home));
        }

        // the site is gone: an empty answer shows the server error
        android(home).onPickFileRequested();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload fails on another thread, so the test waits for the toast rather than idling
        // once.
        await("the server error", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The server did not answer. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatSharingGoesThroughTheSdkAndItsCallbackScreenCloses() {
        MainActivity main = startApp(null);
        Fragment home = shown(main);
        bridge(home).postMessage(
                "{\"action\": \"callWeChatSharing\", \"callback\": \"shared\", "
                        + "\"value\": {\"type\": \"timeline\", \"target\": \"news\", \"data\": \"Read 'this'\"}}");
        // Single quotes in the data are escaped for the JavaScript string literal.
        assertEquals("javascript:window.callWeChatSharing('timeline','news','Read \\'this\\'', true)", loaded(home));

        WXEntryActivity entry = launch(WXEntryActivity.class, new Intent());
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        // A user cancel makes the callback screen show a toast and finish.
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(answer);
        assertEquals("공유취소", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payOnEncryptsDecryptsAndSignsInThePaymentPopup() {
        MainActivity main = startApp(null);
        bridge(shown(main)).postMessage(
                "{\"action\": \"openPopupWindow\", \"value\": {\"title\": \"Pay\", \"url\": \"https://pay.example\", \"returnUrl\": \"\"}}");
        idle();
        // The payment popup's WebView carries a "PayOn" interface besides the bridge.
        JavascriptPayOn payOn = (JavascriptPayOn) shadowOf(webView(shown(main))).getJavascriptInterface("PayOn");
        assertNotNull(payOn);

        String packet = payOn.requestEncrypt("server-key", "client-salt", "amount=100&order=7");
        assertNotEquals("amount=100&order=7", packet);
        assertEquals("amount=100&order=7", payOn.requestDecrypt("server-key", "client-salt", packet));
        // Input that is not a packet decrypts to null rather than throwing.
        assertEquals(null, payOn.requestDecrypt("server-key", "client-salt", "not a packet"));

        String mac = payOn.generateMAC("server-key", "client-salt", "amount=100");
        // The MAC is 64 characters long and the same for the same inputs. Changing either the data
        // or the key changes it.
        assertEquals(64, mac.length());
        assertEquals(mac, payOn.generateMAC("server-key", "client-salt", "amount=100"));
        assertNotEquals(mac, payOn.generateMAC("server-key", "client-salt", "amount=101"));
        assertNotEquals(mac, payOn.generateMAC("other-key", "client-salt", "amount=100"));
    }
}
