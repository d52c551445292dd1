/* Stand-in for the payment acquiring SDK's money value (ru.tinkoff.acquiring.sdk.utils.Money). */
package ru.tinkoff.acquiring.sdk.utils

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/** An amount in kopecks (coins). */
class Money private constructor(val coins: Long) : Serializable {

    companion object {
        @JvmStatic
        fun ofRubles(rubles: Long): Money = Money(rubles * 100)

        @JvmStatic
        fun ofRubles(rubles: Double): Money =
            Money(BigDecimal.valueOf(rubles).setScale(2, RoundingMode.HALF_EVEN).movePointRight(2).toLong())
    }
}
