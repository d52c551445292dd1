/*
 * Stand-in for the payment acquiring SDK's exceptions (ru.tinkoff.acquiring.sdk.exceptions).
 */
package ru.tinkoff.acquiring.sdk.exceptions

import ru.tinkoff.acquiring.sdk.responses.AcquiringResponse

/** A refusal of the acquiring API, with its response (error code and text). */
class AcquiringApiException(val response: AcquiringResponse?, message: String?) : Exception(message)

/** What a failed request hands to onFailure; the cause is the AcquiringApiException. */
class AcquiringSdkException(cause: Throwable) : RuntimeException(cause.message, cause)
