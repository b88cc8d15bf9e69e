/*
 * Pairs a billing response code with a readable message; code 0 is success, and codes 1 and -1005
 * are marked as recoverable.
 */
package com.sec.free.vpn.billing.util;

public class BillingResult {
    int mResponse;
    String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        // A blank message becomes the code's description alone; otherwise the description is
        // appended in parentheses after the caller's text.
        if (message == null || message.trim().length() == 0) {
            mMessage = BillingHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }


    public String getMessage() { return mMessage; }

    public int getResponseCode() { return mResponse; }

    public boolean isFailure() {
        return !isSuccess();
    }
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isRecoverable() {
        return mResponse == 1 || mResponse == -1005;
    }
    public String toString() { return "IabResult: " + getMessage(); }
}
