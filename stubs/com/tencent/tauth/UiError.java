// Stand-in for the QQ SDK's UiError.
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;
	public UiError(int code, String message) { errorCode = code; errorMessage = message; }
}
