/*
 * Stand-in for the payment acquiring SDK (ru.tinkoff.acquiring.sdk), which cannot be had here.
 * Only the members the app calls, written from the callers. It makes no network call: every
 * request is answered by AcquiringStandIn, which declines payments unless a test approves them.
 */
package ru.tinkoff.acquiring.sdk

import ru.tinkoff.acquiring.sdk.requests.ChargeRequest
import ru.tinkoff.acquiring.sdk.requests.FinishAuthorizeRequest
import ru.tinkoff.acquiring.sdk.requests.GetCardListRequest
import ru.tinkoff.acquiring.sdk.requests.InitRequest
import ru.tinkoff.acquiring.sdk.requests.RemoveCardRequest

class AcquiringSdk(val terminalKey: String, val password: String, val publicKey: String) {

    companion object AsdkLogger {
        private var developerMode = false
        private var debug = false

        fun setDeveloperMode(enabled: Boolean) { developerMode = enabled }

        fun setDebug(enabled: Boolean) { debug = enabled }
    }

    fun init(request: InitRequest.() -> Unit): InitRequest = InitRequest().apply(request)

    fun charge(request: ChargeRequest.() -> Unit): ChargeRequest = ChargeRequest().apply(request)

    fun finishAuthorize(request: FinishAuthorizeRequest.() -> Unit): FinishAuthorizeRequest =
        FinishAuthorizeRequest().apply(request)

    fun getCardList(request: GetCardListRequest.() -> Unit): GetCardListRequest =
        GetCardListRequest().apply(request)

    fun removeCard(request: RemoveCardRequest.() -> Unit): RemoveCardRequest =
        RemoveCardRequest().apply(request)
}
