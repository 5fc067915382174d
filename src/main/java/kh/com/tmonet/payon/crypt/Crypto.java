package kh.com.tmonet.payon.crypt;

import java.util.logging.Logger;

public class Crypto {
	
	static {
		// The native library loads once when the class is first used; encryption calls fail
		// without it.
		System.loadLibrary("PayOnCrypto");
	}
	
	public static native String getVersion();

	private static final Logger log = Logger.getLogger(Crypto.class.getName());
	
	/**
	 * The session key stays null when the no-argument constructor is used, and the instance
	 * methods then throw.
	 */
	private byte[] sk;

	public Crypto(String server_secretkey_publickey, String client_randomkey) {
		// The key is derived once here and reused by every later instance call.
		sk = createSessionKey(server_secretkey_publickey, client_randomkey);
	}

	public String encrypt(String request) throws CryptException {
		if (this.sk == null) {
			throw new CryptException("The section key was not created.");
		}
		// The false flag is passed through to the native encrypt call.
		return encrypt(this.sk, request, false);
	}
	
	public String decrypt(String response) throws CryptException {
		if (this.sk == null) {
			throw new CryptException("The section key was not created.");
		}
		return decrypt(this.sk, response);
	}

	public String mac(String parameter) throws CryptException {
		if (this.sk == null) {
			throw new CryptException("The section key was not created.");
		}
		return mac(this.sk, parameter, false);
	}

	/**
	 * Leaves the instance without a key; only the static methods work on it.
	 */
	public Crypto() {
		sk = null;
	}

	/**
	 * 요청 파라미터 암호화 데이터 생성
	 * @param data 모바일에서 서버로 보내야 하는 String 데이터
	 * @return 데이터를 암호화한 String
	 */
	@JavascriptInterface
	public static String requestEncrypt(String server_secretkey_publickey, String client_randomkey, String data) {
		log.info("requestEncrypt()");
		// The static helpers derive a fresh session key on every call instead of reusing one.
		byte[] sessionKey = createSessionKey(server_secretkey_publickey, client_randomkey);
		return encrypt(sessionKey, data, false);
	}

	/**
	 * 응답 파라미터 복호화
	 * @param data 서버로 부터 받은 암호화된 데이터
	 * @return 모바일에서 사용할 복호화된 String 데이터
	 */
	@JavascriptInterface
	public static String requestDecrypt(String server_secretkey_publickey, String client_randomkey, String data) {
		byte[] sessionKey = createSessionKey(server_secretkey_publickey, client_randomkey);
		return decrypt(sessionKey, data);
	}
	
	/**
	 * 파라메터 무결성 체크
	 * @param data 모바일에서 서버로 보내야 하는 String 데이터
	 * @return 데이터 무결성 체크를 위한 MAC 데이터
	 */
	@JavascriptInterface
	public static String generateMAC(String server_secretkey_publickey, String client_randomkey, String data) {
		byte[] sessionKey = createSessionKey(server_secretkey_publickey, client_randomkey);
		return mac(sessionKey, data, false);		
	}
		
	// SessionKey를 생성
	private static native byte[] createSessionKey(String server_secretkey_publickey, String client_randomkey);

	// Parameter암호화
	private static native String encrypt(byte[] sessionKey, String parameter, boolean url);

	// Parameter복호화
	private static native String decrypt(byte[] sessionKey, String parameter);

	// MAC생성
	private static native String mac(byte[] sessionKey, String parameter, boolean url);

}
