/*
 * Stand-in for the payment acquiring SDK's screen options (ru.tinkoff.acquiring.sdk.models.options):
 * plain holders of what the app sets.
 */
package ru.tinkoff.acquiring.sdk.models.options

import ru.tinkoff.acquiring.sdk.models.DarkThemeMode
import ru.tinkoff.acquiring.sdk.utils.Money

class CustomerOptions {
    var customerKey: String? = null
    var checkType: String? = null
    var email: String? = null
}

class FeaturesOptions {
    var useSecureKeyboard = false
    var darkThemeMode = DarkThemeMode.DISABLED
}

class OrderOptions {
    var orderId: String? = null
    var amount: Money? = null
    var title: String? = null
    var description: String? = null
    var recurrentPayment = false
}
