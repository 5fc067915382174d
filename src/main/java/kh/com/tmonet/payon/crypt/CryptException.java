/*
 * Unchecked crypto error that only classes in this package can build, and its code is always 100.
 */
package kh.com.tmonet.payon.crypt;

public class CryptException extends RuntimeException {
	private final int ERR_CODE;
	
	private CryptException(String msg, int code) {
		super(msg);
		this.ERR_CODE = code;
	}

	CryptException(String msg) {
		this(msg, 100);
	}

	public int getErrCode() {
		return ERR_CODE;
	}
}
