/*
 * Wraps a shared AcquiringSdk client in static helpers that each build one request, run it with
 * execute, and copy the result from the success callback into a local variable that is then
 * returned. initSdk must run first, because every helper except cancel dereferences sdk with !!.
 * cancel builds its request through internalCancel with BuildConfig credentials instead of using
 * sdk. Each helper prints a failure and rethrows it, so callers see exceptions rather than a
 * default value.
 */
package ru.tinkoff.utils

import config.BuildConfig
import ru.tinkoff.acquiring.sdk.AcquiringSdk
import ru.tinkoff.acquiring.sdk.models.Card
import util.StringUtils

class TinkoffSdkExtensionNew {

    companion object {

        /**
         * Null until initSdk assigns it, so calling any helper that uses sdk!! before then throws
         * NullPointerException.
         */
        var sdk: AcquiringSdk? = null

        fun initSdk(terminalKey: String, password: String, publicKey: String) {
            // Both logger flags are set before the client is constructed, so SDK logging is off
            // from the first request.
            AcquiringSdk.AsdkLogger.setDeveloperMode(false)
            AcquiringSdk.AsdkLogger.setDebug(false)
            sdk = AcquiringSdk(terminalKey, password, publicKey)
        }

        /**
         * The caller's lambda runs first, and setInternalFileds is called after it with the
         * BuildConfig terminal and password.
         */
        fun internalCancel(request: CancelRequest.() -> Unit): CancelRequest {
            val cancelRequest = CancelRequest()
            request(cancelRequest)
            cancelRequest.setInternalFileds(BuildConfig.TERMINAL_MX, BuildConfig.PASSWORD_MX)
            return cancelRequest
        }

        /**
         * @return paymentId
         */
        fun charge(billId: String, paymentId: Long): Long {
            // Stays 0 unless the success callback has run with isSuccess true before execute
            // returns, so 0 means no confirmed charge.
            var paymenIdResult: Long = 0
            sdk!!.charge {
                this.paymentId = paymentId
                rebillId = billId
            }.execute(
                onSuccess = {
                    if (it.isSuccess!!) paymenIdResult = it.paymentId!!
                },
                onFailure = {
                    println("Got exception charge: $it")
                    throw it
                }
            )
            return paymenIdResult
        }

        /**
         * @return paymentId
         */
        fun charge(billId: String, paymentId: Long, customKey: String, orderIdent: String): Long {
            var paymenIdResult: Long = 0
            var rebillIdTest: String? = billId
            var paymenIdTest: Long? = paymentId

            if (rebillIdTest == null) {
                sdk!!.finishAuthorize {
                    this.paymentId = paymenIdTest
                    paymentSource = cardData {
                        pan = "4300000000000777"
                        expiryDate = "11/22"
                        securityCode = "111"
                    }
                    sendEmail = false
                }
                 .execute(
                     onSuccess={
                         rebillIdTest = billId
                         paymenIdTest = initPayment(true, 200 , customKey, orderIdent, "")
                     },
                    onFailure = {
                        println("Got exception finishAuthorize: $it")
                    }
                 )
            }

            // Charges with paymenIdTest and rebillIdTest, which still hold the arguments unless
            // the finishAuthorize success callback replaced them.
            sdk!!.charge() {
                    this.paymentId = paymenIdTest
                    rebillId = rebillIdTest
            }.execute(
                onSuccess = {
                    if (it.isSuccess!!) paymenIdResult = it.paymentId!!
                },
                onFailure = {
                    println("Got exception charge: $it")
                    throw it
                }
            )
            return paymenIdResult
        }

        /**
         * The raw list from getCardList is filtered afterwards, so only cards with a non-blank
         * rebillId are returned.
         */
        fun getCards(customerId: String): Array<Card> {
            var retCards: Array<Card> = emptyArray()
            sdk!!.getCardList() {
                this.customerKey = customerId
            }.execute(
                onSuccess = {
                cardList ->  retCards = cardList.cards
                },
                onFailure = {
                    println("Got exception getCardList: $it")
                    throw it
                }
            )

            val newCards: MutableList<Card> = arrayListOf()

            newCards.addAll(retCards)

            // Walking backwards keeps removeAt from shifting cards not yet visited. For cards with
            // rebillIds "R1", "" and null, index 2 is removed, then index 1, leaving only "R1".
            for (i in newCards.size - 1 downTo 0){
                if (StringUtils.isBlank(newCards[i].rebillId)){
                    newCards.removeAt(i)
                }
            }

            return newCards.toTypedArray()
        }

        /**
         * Returns true only if the success callback has run by the time execute returns, and a
         * failure rethrows instead of returning.
         */
        fun deleteCard(cardId: String, customerKey: String): Boolean {
            var removed = false
            sdk!!.removeCard {
                this.cardId = cardId
                this.customerKey = customerKey
            }.execute(
                onSuccess = {
                    removed = true
                },
                onFailure = {
                    println("Got exception in removeCard call: $it")
                    removed = false
                    throw it
                }
            )
            return removed
        }

        /**
         * @return paymentId
         */
        fun cancel(payId: Long): Long {
            // Stays 0 unless the cancel response reports isSuccess true, in which case it holds
            // the response's paymentId.
            var paymentIdSuccess: Long = 0

            internalCancel() {
                this.paymentId = payId
            }.execute(
                onSuccess = {
                    if (it.isSuccess!!) {
                        paymentIdSuccess = it.paymentId!!
                    }
                },
                onFailure = {
                    println("Got exception charge: $it")
                    throw it
                }
            )
            return paymentIdSuccess
        }

        /**
         * One flag, isRecurrent, sets both chargeFlag and recurrent. The result is null if the
         * success callback has not run by the time execute returns, or if the response carries no
         * paymentId.
         */
        fun initPayment(
            isRecurrent: Boolean, amountKop : Long, customKey: String, orderIdent: String, description: String
        ): Long? {
            var paymentId: Long? = null

            sdk!!.init() {
                this.amount = amountKop
                this.orderId = orderIdent
                this.chargeFlag = isRecurrent
                this.customerKey = customKey
                this.recurrent = isRecurrent
                this.description = description
            }.execute(
                onSuccess = {
                    paymentId = it.paymentId
                },
                onFailure = {
                    print("Got exception: $it")
                    throw it
                }
            )
            return paymentId
        }

    }
}
