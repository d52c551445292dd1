/*
 * Stand-in for the payment acquiring SDK's models (ru.tinkoff.acquiring.sdk.models): a bound card,
 * the card data of a payment and the theme switch of the payment screen.
 */
package ru.tinkoff.acquiring.sdk.models

import ru.tinkoff.acquiring.sdk.models.enums.CardStatus
import java.io.Serializable

class Card(val cardId: String?, val pan: String?, val status: CardStatus?, val rebillId: String?) : Serializable

interface PaymentSource

class CardData : PaymentSource {
    var pan: String? = null
    var expiryDate: String? = null
    var securityCode: String? = null
}

enum class DarkThemeMode { DISABLED, ENABLED, AUTO }
