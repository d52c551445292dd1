/*
 * Stand-in for the payment acquiring SDK's requests (ru.tinkoff.acquiring.sdk.requests): each is
 * configured with a lambda with receiver and answered synchronously by AcquiringStandIn (no
 * network). A failure reaches onFailure as AcquiringSdkException wrapping AcquiringApiException.
 */
package ru.tinkoff.acquiring.sdk.requests

import ru.tinkoff.acquiring.sdk.AcquiringStandIn
import ru.tinkoff.acquiring.sdk.models.CardData
import ru.tinkoff.acquiring.sdk.models.PaymentSource
import ru.tinkoff.acquiring.sdk.responses.ChargeResponse
import ru.tinkoff.acquiring.sdk.responses.GetCardListResponse
import ru.tinkoff.acquiring.sdk.responses.InitResponse
import ru.tinkoff.acquiring.sdk.responses.AcquiringResponse

abstract class AcquiringRequest<R> {

    protected abstract fun answer(): R

    fun execute(onSuccess: (R) -> Unit, onFailure: (Exception) -> Unit) {
        val response: R
        try {
            response = answer()
        } catch (e: Exception) {
            onFailure(e)
            return
        }
        onSuccess(response)
    }
}

class InitRequest : AcquiringRequest<InitResponse>() {
    var amount: Long = 0
    var orderId: String? = null
    var chargeFlag = false
    var customerKey: String? = null
    var recurrent = false
    var description: String? = null

    /**
     * Only customerKey, amount and recurrent reach the bank, and orderId, chargeFlag and
     * description are ignored, unlike the real request, which sends them.
     */
    override fun answer() = InitResponse(AcquiringStandIn.init(customerKey, amount, recurrent))
}

class ChargeRequest : AcquiringRequest<ChargeResponse>() {
    var paymentId: Long? = null
    var rebillId: String? = null

    override fun answer() = ChargeResponse(true, AcquiringStandIn.charge(paymentId, rebillId))
}

class FinishAuthorizeRequest : AcquiringRequest<AcquiringResponse>() {
    var paymentId: Long? = null
    var paymentSource: PaymentSource? = null
    var sendEmail = false

    fun cardData(data: CardData.() -> Unit): CardData = CardData().apply(data)

    override fun answer(): AcquiringResponse {
        // Only the PAN is passed on, and any source other than CardData gives a null PAN. The
        // expiry date, security code and sendEmail are ignored.
        AcquiringStandIn.authorize(paymentId, (paymentSource as? CardData)?.pan)
        return AcquiringResponse(null, null)
    }
}

class GetCardListRequest : AcquiringRequest<GetCardListResponse>() {
    var customerKey: String? = null

    override fun answer() = GetCardListResponse(AcquiringStandIn.cards(customerKey))
}

class RemoveCardRequest : AcquiringRequest<AcquiringResponse>() {
    var cardId: String? = null
    var customerKey: String? = null

    override fun answer(): AcquiringResponse {
        AcquiringStandIn.removeCard(cardId, customerKey)
        return AcquiringResponse(null, null)
    }
}
