package com.tibco.tibrv;

/**
 * Receives errors that no call can report, such as a lost server connection (code 907).
 * Set it with Tibrv.setErrorCallback.
 */
public interface TibrvErrorCallback {

void onError(Object tibrvObject, int errorCode, String message, Throwable internal);

}
