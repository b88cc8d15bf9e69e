/*
 * Keeps the response codes the billing code compares against and turns any code, known or not,
 * into a short text with the number appended.
 */
package com.sec.free.vpn.billing.util;

/**
 * Response codes: 0 and up come from the billing service, -1001 and down from IabHelper itself.
 */
public class BillingHelper {
    /**
     * The store's codes run from 0 to 8; only these three are named, the others appear only as
     * literals in getResponseDesc.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * The helper's own codes are negative and never overlap the store's; -1003 and -1007 have no
     * constant and no text.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_NOT_SET_UP = -1008;

    /** A short text for a response code, e.g. "User canceled (1)". */
    public static String getResponseDesc(int code) {
        // An unmapped code still gets its number: 12 gives "Unknown response (12)", and -1005
        // gives "User cancelled (-1005)".
        String desc;
        switch (code) {
            case 0: desc = "OK"; break;
            // 1 is the store's own cancel, while -1005 is what IabHelper sets when the purchase
            // screen returns RESULT_CANCELED.
            case 1: desc = "User canceled"; break;
            case 2: desc = "Service unavailable"; break;
            case 3: desc = "Billing unavailable"; break;
            case 4: desc = "Item unavailable"; break;
            case 5: desc = "Developer error"; break;
            case 6: desc = "Error"; break;
            case 7: desc = "Item already owned"; break;
            case 8: desc = "Item not owned"; break;
            case IABHELPER_REMOTE_EXCEPTION: desc = "Remote exception"; break;
            case IABHELPER_BAD_RESPONSE: desc = "Bad response received"; break;
            case IABHELPER_SEND_INTENT_FAILED: desc = "Purchase screen could not be started"; break;
            case IABHELPER_USER_CANCELLED: desc = "User cancelled"; break;
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: desc = "Purchase not completed"; break;
            case IABHELPER_NOT_SET_UP: desc = "Billing helper not set up"; break;
            default: desc = "Unknown response"; break;
        }
        return desc + " (" + code + ")";
    }
}
