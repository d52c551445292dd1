/*
 * Stand-in for the payment acquiring SDK's screen options (ru.tinkoff.acquiring.sdk.models.options.screen).
 */
package ru.tinkoff.acquiring.sdk.models.options.screen

import ru.tinkoff.acquiring.sdk.models.options.CustomerOptions
import ru.tinkoff.acquiring.sdk.models.options.FeaturesOptions
import ru.tinkoff.acquiring.sdk.models.options.OrderOptions

open class BaseScreenOptions {
    var customer = CustomerOptions()
    var features = FeaturesOptions()
}

class AttachCardOptions : BaseScreenOptions()

class PaymentOptions : BaseScreenOptions() {
    var order = OrderOptions()
}
