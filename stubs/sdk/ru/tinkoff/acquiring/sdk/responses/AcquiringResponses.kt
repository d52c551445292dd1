/*
 * Stand-in for the payment acquiring SDK's responses (ru.tinkoff.acquiring.sdk.responses): only
 * the fields the app reads.
 */
package ru.tinkoff.acquiring.sdk.responses

import ru.tinkoff.acquiring.sdk.models.Card
import java.io.Serializable

open class AcquiringResponse(val errorCode: String?, val message: String?) : Serializable

class InitResponse(val paymentId: Long?) : AcquiringResponse(null, null)

class ChargeResponse(val isSuccess: Boolean?, val paymentId: Long?) : AcquiringResponse(null, null)

class CancelResponse(val isSuccess: Boolean?, val paymentId: Long?) : AcquiringResponse(null, null)

class GetCardListResponse(val cards: Array<Card>) : AcquiringResponse(null, null)
