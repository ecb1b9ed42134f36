/*
 * Stand-in for the app store's in-app billing service, which is not rebuilt here: it charges
 * nothing and answers every purchase unpaid. Only a test's own call of setPaidForTest changes that.
 */
package com.android.vending.billing;

import android.content.Context;

public class InAppBillingService {

    private static boolean paidForTest;

    private boolean bound;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static InAppBillingService bind(Context context) {
        InAppBillingService service = new InAppBillingService();
        service.bound = true;
        return service;
    }

    public boolean purchase(String productId) {
        return bound && paidForTest;
    }

    public void unbind() {
        bound = false;
    }
}
