/*
 * Shares plain text through the WeChat open SDK, building a fresh API handle, message and request
 * on every call.
 */
package com.alrazo.android.app.utils;

import android.content.Context;

import com.alrazo.android.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatUtil {

    /**
     * Sends the text to WeChat: to the timeline when type is "timeline", else to a chat. Returns
     * whether the WeChat app took the request.
     */
    public static boolean sharingText(Context context, String type, String text) {
        // registerApp runs before sendReq on the same handle; the true argument is the SDK's
        // signature-check flag.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, true);
        api.registerApp(WXEntryActivity.APP_ID);

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        // The text doubles as the message description.
        message.description = text;

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Current milliseconds after the "text" prefix keep transaction ids apart between calls;
        // two calls in the same millisecond would share one.
        request.transaction = "text" + System.currentTimeMillis();
        request.message = message;
        // Any other type, null included, goes to a chat session.
        request.scene = "timeline".equals(type) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(request);
    }
}
