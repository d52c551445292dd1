/*
 * Stand-in for the payment acquiring SDK's payment screen (payment.PaymentLauncher): no screen is
 * shown. The result reaches the fragment's onActivityResult on the main looper: RESULT_OK with
 * "extra_payment_id" of a paid payment (which binds a card when the order is recurrent) when
 * AcquiringStandIn approves; result 500 with the SDK exception under "extra_error" when it declines
 * (error code 1051); RESULT_CANCELED when a test's own AcquiringStandIn.closeScreen() has the user
 * close the screen.
 */
package payment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import ru.tinkoff.acquiring.sdk.AcquiringStandIn
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions

object PaymentLauncher {
    const val EXTRA_PAYMENT_ID = "extra_payment_id"
    const val EXTRA_ERROR = "extra_error"
    const val RESULT_ERROR = 500

    @JvmStatic
    fun launch(fragment: Fragment, options: PaymentOptions, requestCode: Int) {
        var resultCode = Activity.RESULT_CANCELED
        var data: Intent? = null
        if (!AcquiringStandIn.screenClosed()) {
            try {
                val paymentId = AcquiringStandIn.payOnScreen(options.customer.customerKey,
                    options.order.amount?.coins ?: 0, options.order.recurrentPayment)
                resultCode = Activity.RESULT_OK
                data = Intent().putExtra(EXTRA_PAYMENT_ID, paymentId)
            } catch (e: AcquiringSdkException) {
                resultCode = RESULT_ERROR
                data = Intent().putExtra(EXTRA_ERROR, e)
            }
        }
        val result = data
        val code = resultCode
        @Suppress("DEPRECATION")
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(requestCode, code, result) }
    }
}
