/*
 * Receives JSON messages posted by page script through a WebView JavaScript interface and turns
 * each one into a call on a JavascriptConnector built from the container and navigation manager
 * passed in. A message names an action and may carry a "value" object whose fields become the
 * call's arguments. Actions that need a value do nothing when it is absent, and any parse error is
 * printed and the message dropped.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.WebviewContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBridge {
    /**
     * Created once in the constructor; every dispatched action goes through this connector.
     */
    JavascriptConnector javascriptConnector;

    public AndroidBridge(WebviewContainer _webviewContainer, NavigationManager _navigationManager) {
        Log.e("============", "Android Bridge");
        javascriptConnector = new JavascriptConnector(_webviewContainer, _navigationManager);
    }

    /**
     * Page script can reach this only after an instance is registered with addJavascriptInterface,
     * and Android runs such calls on a background thread rather than the UI thread.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        Log.d("============", "postMessage = > " + message);

        try {
            // For example, {"action":"setOfficeCode","value":{"officeCode":"X1"}} ends in
            // setOfficeCode("X1"), while a message without "action" makes getString throw and
            // lands in the catch.
            JSONObject jsonObj = new JSONObject(message);
            String action = jsonObj.getString("action");
            JSONObject value = null;
            if (jsonObj.has("value")) {
                // A "value" that is present but not a JSON object throws here, so the whole
                // message is dropped.
                value = jsonObj.getJSONObject("value");
            }

            // An action that matches no case falls through the switch and is silently ignored.
            switch (action) {
                case "requestAppRelatedInfo": {
                    javascriptConnector.requestAppRelatedInfo();
                }
                break;
                case "requestToClosePopup": {
                    javascriptConnector.requestToClosePopup();
                }
                break;
                case "showSettings": {
                    javascriptConnector.showSettings();
                }
                break;
                case "openInNativeBrowser": {
                    if (value != null) {
                        String url = value.getString("url");
                        javascriptConnector.openInNativeBrowser(url);
                    }
                }
                break;
                case "openPopupWindow": {
                    if (value != null) {
                        String title = value.getString("title");
                        String url = value.getString("url");
                        String returnUrl = value.getString("returnUrl");
                        javascriptConnector.openPopupWindow(title, url, returnUrl);
                    }
                }
                break;
                case "copyToClipboard": {
                    if (value != null) {
                        // The clipboard text is read from the key "textUrl", not "text".
                        String text = value.getString("textUrl");
                        javascriptConnector.copyToClipboard(text);
                    }
                }
                break;
                case "onShouldHandleBackKeyResponse": {
                    if (value != null) {
                        // getBoolean accepts a JSON boolean or the strings "true" and "false";
                        // anything else throws.
                        boolean boolValue = value.getBoolean("boolean");
                        javascriptConnector.onShouldHandleBackKeyResponse(boolValue);
                    }
                }
                break;
                case "setTapBarVisibility": {
                    // accepted but ignored
                }
                break;
                case "onPickFileRequested": {
                    javascriptConnector.onPickFileRequested();
                }
                break;

                case "onResetGatesRequested": {
                    javascriptConnector.onResetGatesRequested();
                }
                break;

                case "setOfficeCode": {
                    if (value != null) {
                        String officeCode = value.getString("officeCode");
                        javascriptConnector.setOfficeCode(officeCode);
                    }
                }
                break;

                case "callWeChatSharing": {
                    // The callback name is read from the top-level object, not from "value", and
                    // without it no sharing call is made.
                    if (value != null && jsonObj.has("callback")) {
                        String scene = value.getString("type");
                        String tag = value.getString("target");
                        String data = value.getString("data");
                        String callback = jsonObj.getString("callback");
                        javascriptConnector.callWeChatSharing(scene, tag, data, callback);
                    }
                }
                break;

                case "onOpenCameraQRRequested": {
                    if (value != null) {
                        String mode = value.getString("mode");
                        javascriptConnector.onOpenCameraQRRequested(mode);
                    }
                }
                break;

            }

        } catch (JSONException e) {
            // A failure is only logged; the page gets no reply or error.
            e.printStackTrace();
        }

    }
}
