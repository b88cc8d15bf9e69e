package com.android.vending.billing;

/** Test side: sets the billing stand-in's paid switch, which only this package can reach. */
public final class PaidSwitch {
    private PaidSwitch() {
    }

    public static void set(boolean paid) {
        BillingServiceStandIn.paid = paid;
    }
}
