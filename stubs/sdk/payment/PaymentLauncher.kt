/*
 * Stand-in for the payment acquiring SDK's payment screen (payment.PaymentLauncher): no screen is
 * shown. The result reaches the fragment's onActivityResult on the main looper: RESULT_CANCELED
 * while AcquiringStandIn declines; once a test approves, RESULT_OK with "extra_payment_id" of a
 * paid payment (which binds a card when the order is recurrent).
 */
package payment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import ru.tinkoff.acquiring.sdk.AcquiringStandIn
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions

object PaymentLauncher {
    const val EXTRA_PAYMENT_ID = "extra_payment_id"

    @JvmStatic
    fun launch(fragment: Fragment, options: PaymentOptions, requestCode: Int) {
        var resultCode = Activity.RESULT_CANCELED
        var data: Intent? = null
        if (AcquiringStandIn.isApproving()) {
            val paymentId = AcquiringStandIn.payOnScreen(options.customer.customerKey,
                options.order.amount?.coins ?: 0, options.order.recurrentPayment)
            resultCode = Activity.RESULT_OK
            data = Intent().putExtra(EXTRA_PAYMENT_ID, paymentId)
        }
        val result = data
        val code = resultCode
        @Suppress("DEPRECATION")
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(requestCode, code, result) }
    }
}
