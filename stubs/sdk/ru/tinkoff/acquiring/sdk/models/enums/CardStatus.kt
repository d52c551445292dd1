/* Stand-in for the payment acquiring SDK's card status (ru.tinkoff.acquiring.sdk.models.enums). */
package ru.tinkoff.acquiring.sdk.models.enums

enum class CardStatus { ACTIVE, INACTIVE, DELETED }
