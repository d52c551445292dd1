/*
 * Stand-in for the bank behind the payment acquiring SDK: an in-memory terminal with payments and
 * bound cards per customer key. It declines every payment, charge and card binding (error code
 * "1051") until a test's own call approvePayments(true) switches it to approving; a test's own
 * call closeScreen() makes the next payment screen one that the user closes. No network.
 */
package ru.tinkoff.acquiring.sdk

import ru.tinkoff.acquiring.sdk.exceptions.AcquiringApiException
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException
import ru.tinkoff.acquiring.sdk.models.Card
import ru.tinkoff.acquiring.sdk.models.enums.CardStatus
import ru.tinkoff.acquiring.sdk.responses.AcquiringResponse

object AcquiringStandIn {
    const val DECLINED_CODE = "1051"
    /** PAN of the card that an approved card binding adds. */
    const val BOUND_CARD_PAN = "4111111111111111"

    class Payment(val id: Long, val customerKey: String?, val amount: Long, val recurrent: Boolean) {
        var state = "NEW"
    }

    private var approve = false
    private var close = false
    private var nextId = 1000L
    private val payments = HashMap<Long, Payment>()
    private val cards = HashMap<String, MutableList<Card>>()

    /** Test switch: true makes payments, charges and bindings succeed; off by default. */
    @JvmStatic @Synchronized
    fun approvePayments(approved: Boolean) { approve = approved }

    /** Test switch: the user closes the next payment screen (it answers cancelled). */
    @JvmStatic @Synchronized
    fun closeScreen() { close = true }

    /** Whether the user closes this payment screen; the switch holds for one screen only. */
    @Synchronized
    fun screenClosed(): Boolean = close.also { close = false }

    /** Test switch: back to declining, with no payments and no bound cards. */
    @JvmStatic @Synchronized
    fun reset() {
        approve = false
        close = false
        payments.clear()
        cards.clear()
    }

    @Synchronized
    fun isApproving() = approve

    fun declined(): AcquiringSdkException = AcquiringSdkException(
        AcquiringApiException(AcquiringResponse(DECLINED_CODE, "Операция отклонена банком"), "Операция отклонена банком"))

    private fun key(customerKey: String?) = customerKey ?: ""

    private fun failure(message: String): AcquiringSdkException =
        AcquiringSdkException(AcquiringApiException(AcquiringResponse("9999", message), message))

    /** A new payment (Init); declined unless approving. */
    @Synchronized
    fun init(customerKey: String?, amount: Long, recurrent: Boolean): Long {
        if (!approve) throw declined()
        val payment = Payment(++nextId, customerKey, amount, recurrent)
        payments[payment.id] = payment
        return payment.id
    }

    /** Charges a new payment from a bound card's rebill id; declined unless approving. */
    @Synchronized
    fun charge(paymentId: Long?, rebillId: String?): Long {
        if (!approve) throw declined()
        val payment = payments[paymentId] ?: throw failure("Платёж не найден")
        val card = cards[key(payment.customerKey)]?.firstOrNull { it.rebillId == rebillId }
            ?: throw failure("Карта не найдена")
        if (card.status != CardStatus.ACTIVE || payment.state != "NEW") throw declined()
        payment.state = "CONFIRMED"
        return payment.id
    }

    /** Pays a payment with card data (and binds the card for a recurrent one); declined unless approving. */
    @Synchronized
    fun authorize(paymentId: Long?, pan: String?): Long {
        if (!approve) throw declined()
        val payment = payments[paymentId] ?: throw failure("Платёж не найден")
        if (payment.state != "NEW") throw declined()
        payment.state = "CONFIRMED"
        if (payment.recurrent) bind(payment.customerKey, pan ?: BOUND_CARD_PAN)
        return payment.id
    }

    /** The payment screen: a paid payment that binds a card when recurrent; declined unless approving. */
    @Synchronized
    fun payOnScreen(customerKey: String?, amount: Long, recurrent: Boolean): Long {
        val id = init(customerKey, amount, recurrent)
        return authorize(id, BOUND_CARD_PAN)
    }

    /** Cancels (refunds) a paid or new payment; false when there is none to cancel. */
    @Synchronized
    fun cancel(paymentId: Long?): Boolean {
        val payment = payments[paymentId] ?: return false
        if (payment.state == "CANCELED") return false
        payment.state = "CANCELED"
        return true
    }

    @Synchronized
    fun cards(customerKey: String?): Array<Card> = (cards[key(customerKey)] ?: emptyList<Card>()).toTypedArray()

    @Synchronized
    fun removeCard(cardId: String?, customerKey: String?) {
        val list = cards[key(customerKey)]
        if (list == null || !list.removeAll { it.cardId == cardId }) throw failure("Карта не найдена")
    }

    private fun bind(customerKey: String?, pan: String) {
        val id = ++nextId
        cards.getOrPut(key(customerKey)) { ArrayList() }
            .add(Card(id.toString(), pan, CardStatus.ACTIVE, "rb$id"))
    }
}
