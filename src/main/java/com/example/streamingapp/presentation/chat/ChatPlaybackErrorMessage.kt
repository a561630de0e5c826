/*
 * Maps a playback-control failure to a user-facing Persian message by HTTP status. Non-HTTP errors
 * get the generic connectivity message.
 */
package com.example.streamingapp.presentation.chat

import java.util.concurrent.CancellationException

import retrofit2.HttpException

internal fun chatPlaybackErrorMessage(error: Throwable): String {
    // Rethrowing cancellation keeps coroutine cancellation propagating instead of showing it as an
    // error.
    if (error is CancellationException) throw error
    return when ((error as? HttpException)?.code()) {
        401 -> "برای کنترل پخش، دوباره وارد حساب شوید."
        403 -> "شما اجازهٔ کنترل یا متوقف‌کردن این پخش را ندارید."
        404, 410 -> "این پخش دیگر در دسترس نیست؛ گفتگو را به‌روز کنید."
        409 -> "وضعیت پخش تغییر کرده است؛ دوباره تلاش کنید."
        else -> "کنترل پخش انجام نشد؛ اتصال اینترنت را بررسی و دوباره تلاش کنید."
    }
}

@JvmName("chatPlaybackErrorMessageOf")
internal fun Throwable.chatPlaybackErrorMessage(): String = chatPlaybackErrorMessage(this)
