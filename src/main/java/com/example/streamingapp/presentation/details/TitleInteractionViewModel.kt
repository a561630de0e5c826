/*
 * Turns a throwable into user-facing text through persianUserError, which also receives a fixed
 * Persian message.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.core.errors.persianUserError

internal fun Throwable.interactionMessage(): String =
    persianUserError(this, "ثبت انتخاب انجام نشد؛ دوباره تلاش کنید.")
