// Stand-in for the LINE SDK's LineApiResponseCode (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
	SUCCESS,
	CANCEL,
	INTERNAL_ERROR
}
