/*
 * Stand-in for the payment acquiring API's cancel request (ru.tinkoff.utils.CancelRequest): cancels
 * (refunds) a payment in AcquiringStandIn; no network. isSuccess is false when there is no payment
 * to cancel.
 */
package ru.tinkoff.utils

import ru.tinkoff.acquiring.sdk.AcquiringStandIn
import ru.tinkoff.acquiring.sdk.requests.AcquiringRequest
import ru.tinkoff.acquiring.sdk.responses.CancelResponse

class CancelRequest : AcquiringRequest<CancelResponse>() {
    var paymentId: Long? = null
    private var terminalKey: String? = null
    private var password: String? = null

    fun setInternalFileds(terminalKey: String, password: String) {
        this.terminalKey = terminalKey
        this.password = password
    }

    override fun answer() = CancelResponse(AcquiringStandIn.cancel(paymentId), paymentId)
}
