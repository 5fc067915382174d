/*
 * Stand-in for libPayOnCrypto, the native half of the PayOn crypto module, which is outside code
 * that can't be had here. It holds only the four functions that kh.com.tmonet.payon.crypt.Crypto
 * calls, written from that class, and does real cryptography with OpenSSL's libcrypto:
 * - createSessionKey: SHA-256 of the two key strings (each followed by a NUL byte), 32 bytes;
 * - encrypt: AES-256-CBC under the session key with a random IV, Base64 of IV + cipher text
 *   (URL-safe Base64 when the url flag is set);
 * - decrypt: the reverse; null when the text is not such a packet or does not decrypt;
 * - mac: HMAC-SHA256 of the text under the session key, as lower-case hex.
 * build/prepare.sh compiles it into target/native/libPayOnCrypto.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

#define KEY_LENGTH 32
#define IV_LENGTH 16

/* The UTF-8 bytes of a Java string (a null string gives ""); free with free(). */
static char *utf_chars(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return calloc(1, 1);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

/* Copies the session key; 0 when it is not a key that createSessionKey made. */
static int session_key(JNIEnv *env, jbyteArray sessionKey, unsigned char *key) {
    if (sessionKey == NULL || (*env)->GetArrayLength(env, sessionKey) != KEY_LENGTH) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, sessionKey, 0, KEY_LENGTH, (jbyte *) key);
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_kh_com_tmonet_payon_crypt_Crypto_createSessionKey(
        JNIEnv *env, jclass cls, jstring serverKey, jstring clientKey) {
    char *server = utf_chars(env, serverKey);
    char *client = utf_chars(env, clientKey);
    unsigned char digest[KEY_LENGTH];
    unsigned int length = 0;
    EVP_MD_CTX *context = EVP_MD_CTX_new();
    EVP_DigestInit_ex(context, EVP_sha256(), NULL);
    EVP_DigestUpdate(context, server, strlen(server) + 1);
    EVP_DigestUpdate(context, client, strlen(client) + 1);
    EVP_DigestFinal_ex(context, digest, &length);
    EVP_MD_CTX_free(context);
    free(server);
    free(client);

    jbyteArray result = (*env)->NewByteArray(env, KEY_LENGTH);
    (*env)->SetByteArrayRegion(env, result, 0, KEY_LENGTH, (const jbyte *) digest);
    return result;
}

JNIEXPORT jstring JNICALL Java_kh_com_tmonet_payon_crypt_Crypto_encrypt(
        JNIEnv *env, jclass cls, jbyteArray sessionKey, jstring parameter, jboolean url) {
    unsigned char key[KEY_LENGTH];
    if (!session_key(env, sessionKey, key)) {
        return NULL;
    }
    char *plain = utf_chars(env, parameter);
    int plainLength = (int) strlen(plain);
    unsigned char *packet = malloc(IV_LENGTH + plainLength + 16);
    int length = 0, finalLength = 0;
    RAND_bytes(packet, IV_LENGTH);

    EVP_CIPHER_CTX *context = EVP_CIPHER_CTX_new();
    EVP_EncryptInit_ex(context, EVP_aes_256_cbc(), NULL, key, packet);
    EVP_EncryptUpdate(context, packet + IV_LENGTH, &length, (unsigned char *) plain, plainLength);
    EVP_EncryptFinal_ex(context, packet + IV_LENGTH + length, &finalLength);
    EVP_CIPHER_CTX_free(context);
    free(plain);

    int packetLength = IV_LENGTH + length + finalLength;
    char *encoded = malloc(4 * ((packetLength + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *) encoded, packet, packetLength);
    free(packet);
    for (char *c = encoded; url && *c; c++) {
        if (*c == '+') *c = '-';
        else if (*c == '/') *c = '_';
    }
    jstring result = (*env)->NewStringUTF(env, encoded);
    free(encoded);
    return result;
}

JNIEXPORT jstring JNICALL Java_kh_com_tmonet_payon_crypt_Crypto_decrypt(
        JNIEnv *env, jclass cls, jbyteArray sessionKey, jstring parameter) {
    unsigned char key[KEY_LENGTH];
    if (!session_key(env, sessionKey, key)) {
        return NULL;
    }
    char *encoded = utf_chars(env, parameter);
    int encodedLength = (int) strlen(encoded);
    int padding = 0;
    for (char *c = encoded; *c; c++) {
        if (*c == '-') *c = '+';
        else if (*c == '_') *c = '/';
        else if (*c == '=') padding++;
    }
    unsigned char *packet = malloc(3 * (encodedLength / 4) + 3);
    int packetLength = encodedLength % 4 == 0
            ? EVP_DecodeBlock(packet, (unsigned char *) encoded, encodedLength) - padding : -1;
    free(encoded);
    if (packetLength < 2 * IV_LENGTH || packetLength % 16 != 0) {
        free(packet);
        return NULL;
    }

    unsigned char *plain = malloc(packetLength + 1);
    int length = 0, finalLength = 0;
    EVP_CIPHER_CTX *context = EVP_CIPHER_CTX_new();
    EVP_DecryptInit_ex(context, EVP_aes_256_cbc(), NULL, key, packet);
    int ok = EVP_DecryptUpdate(context, plain, &length, packet + IV_LENGTH, packetLength - IV_LENGTH)
            && EVP_DecryptFinal_ex(context, plain + length, &finalLength);
    EVP_CIPHER_CTX_free(context);
    free(packet);

    jstring result = NULL;
    if (ok) {
        plain[length + finalLength] = '\0';
        result = (*env)->NewStringUTF(env, (char *) plain);
    }
    free(plain);
    return result;
}

/* The url flag changes nothing here: hex needs no escaping in a URL. */
JNIEXPORT jstring JNICALL Java_kh_com_tmonet_payon_crypt_Crypto_mac(
        JNIEnv *env, jclass cls, jbyteArray sessionKey, jstring parameter, jboolean url) {
    unsigned char key[KEY_LENGTH];
    if (!session_key(env, sessionKey, key)) {
        return NULL;
    }
    char *data = utf_chars(env, parameter);
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int length = 0;
    HMAC(EVP_sha256(), key, KEY_LENGTH, (unsigned char *) data, strlen(data), digest, &length);
    free(data);

    char hex[2 * EVP_MAX_MD_SIZE + 1];
    for (unsigned int i = 0; i < length; i++) {
        sprintf(hex + 2 * i, "%02x", digest[i]);
    }
    hex[2 * length] = '\0';
    return (*env)->NewStringUTF(env, hex);
}
