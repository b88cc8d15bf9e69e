/*
 * Checked exception carrying a BillingResult. Every constructor ends in the last one, which uses
 * the result's message as the exception message and keeps the optional cause, so the result must
 * not be null.
 */
package com.sec.free.vpn.billing.util;

public class BillingResultException extends Exception {
    BillingResult result;

    public BillingResult getResult() {
        return result;
    }

    public BillingResultException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public BillingResultException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    public BillingResultException(BillingResult r) {
        this(r, null);
    }
    public BillingResultException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
}
