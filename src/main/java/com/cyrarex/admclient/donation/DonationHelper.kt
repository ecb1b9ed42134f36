/*
 * Binds the billing service when the helper is made and keeps it until unbindService; doDonation
 * asks it to buy the donation product and toasts whether it was paid.
 */
package com.cyrarex.admclient.donation

import android.app.Activity
import android.widget.Toast
import com.android.vending.billing.InAppBillingService
import com.cyrarex.admclient.R

/**
 * Binds the app store's billing service while the settings screen is shown and asks it for the
 * donation purchase; the user is told whether it was paid.
 */
class DonationHelper(private val activity: Activity) {
    companion object {
        const val DONATION_PRODUCT_ID = "donation"
    }

    /**
     * Bound on construction, so every helper needs a matching unbindService call.
     */
    private val billingService = InAppBillingService.bind(activity)

    fun doDonation() {
        // A false result, whatever its cause, gives the not-completed message.
        val paid = billingService.purchase(DONATION_PRODUCT_ID)
        Toast.makeText(activity, if (paid) R.string.donation_thanks else R.string.donation_not_completed, Toast.LENGTH_LONG).show()
    }

    fun unbindService() {
        billingService.unbind()
    }
}
