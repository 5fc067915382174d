package com.alrazo.android.app.views.fragments.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import kh.com.tmonet.payon.crypt.Crypto;

public class JavascriptPayOn {

    /**
     * 데이터 복호화
     */
    @JavascriptInterface
    public String requestDecrypt(String cipherKey, String saltKey, String crossPacket) {
        Log.i("PayOn", " >> [JavascriptInterface:requestDecrypt]");
        String plain = null;
        final String key = cipherKey;
        final String param = crossPacket;
        final String salt = saltKey;
        plain = Crypto.requestDecrypt(key, salt, param);
        return plain;

    }

    /**
     * 데이터 암호화
     */
    @JavascriptInterface
    public String requestEncrypt(String cipherKey, String saltKey, String plainText) {
        Log.i("PayOn", " >> [JavascriptInterface:requestEncrypt]");
        String encrypt = null;
        final String key = cipherKey;
        final String param = plainText;
        final String salt = saltKey;
        encrypt = Crypto.requestEncrypt(key, salt, param);
        return encrypt;

    }


    /**
     * MAC 데이터 생성
     */
    @JavascriptInterface
    public String generateMAC(String cipherKey, String saltKey, String cryptoPacket) {
        String mac = null;
        final String key = cipherKey;
        final String param = cryptoPacket;
        final String salt = saltKey;
        mac = Crypto.generateMAC(key, salt, param);
        return mac;
    }
}
