/*
 * Exposes three Crypto operations to page script: decryption, encryption and MAC generation. Each
 * takes a cipher key, a salt key and a data string, and returns Crypto's string result unchanged.
 * No state is kept between calls.
 */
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
        return Crypto.requestDecrypt(cipherKey, saltKey, crossPacket);

    }

    /**
     * 데이터 암호화
     */
    @JavascriptInterface
    public String requestEncrypt(String cipherKey, String saltKey, String plainText) {
        Log.i("PayOn", " >> [JavascriptInterface:requestEncrypt]");
        return Crypto.requestEncrypt(cipherKey, saltKey, plainText);

    }


    /**
     * MAC 데이터 생성
     */
    @JavascriptInterface
    public String generateMAC(String cipherKey, String saltKey, String cryptoPacket) {
        // Unlike the other two methods, this one logs nothing before delegating.
        return Crypto.generateMAC(cipherKey, saltKey, cryptoPacket);
    }
}
