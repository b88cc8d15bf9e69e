/*
 * Checked exception for billing errors, carrying an optional message and no extra state.
 */
package com.sec.free.vpn.billing.util;

public class BillingException extends Exception {

    private static final long serialVersionUID = 1L;

    public BillingException() {
        super();
    }
    public BillingException(String message) {
        super(message);
    }
}
