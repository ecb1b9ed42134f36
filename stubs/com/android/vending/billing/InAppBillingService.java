/*
 * Stand-in for the app store's in-app billing service, which is not rebuilt here: it charges
 * nothing and answers every purchase unpaid.
 */
package com.android.vending.billing;

import android.content.Context;

public class InAppBillingService {

    public static InAppBillingService bind(Context context) {
        return new InAppBillingService();
    }

    public boolean purchase(String productId) {
        return false;
    }

    public void unbind() {
    }
}
