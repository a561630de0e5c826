/*
 * Chains playlist creation with adding a movie, and maps failures to Persian messages by HTTP
 * status.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.core.errors.persianUserError
import retrofit2.HttpException

suspend fun createPlaylistAndAddMovie(create: suspend () -> String, add: suspend (String) -> Unit): String {
    // If create throws, add never runs.
    val playlistId = create()
    add(playlistId)
    return playlistId
}

internal fun Throwable.richDetailsMessage(): String {
    // Null for non-HTTP errors, which fall through to persianUserError.
    val code = (this as? HttpException)?.code()
    return when {
        code == 401 || code == 403 -> "برای انجام این کار وارد حساب شوید."
        code == 422 -> "اطلاعات ارسالی معتبر نیست."
        code in 500..599 -> "سرویس موقتاً در دسترس نیست؛ دوباره تلاش کنید."
        else -> persianUserError(this, "انجام عملیات با خطا روبه\u200cرو شد.")
    }
}
