/*
 * Helpers shared by the load policy and by playback error reporting: cause-chain class names for
 * logs, the backoff delay for a retry, and a user message chosen by failure type.
 */
@file:JvmName("ResilientLoadErrorPolicyKt")

package com.example.streamingapp.data.media

fun mediaLoadErrorClasses(error: Throwable): List<String> =
    generateSequence(error) { it.cause }
        .take(8)
        .map { it.javaClass.simpleName }
        .toList()

fun retryDelayMs(errorCount: Int, responseCode: Int?): Long? {
    // Client errors other than timeout and rate limiting are not retried.
    val permanentClientFailure = responseCode != null &&
        responseCode in 400..499 &&
        responseCode != 408 &&
        responseCode != 429
    if (permanentClientFailure) return null

    // The delay doubles from one second per attempt and is capped at 30 s. errorCount 1 gives 1000
    // ms, and 6 or more gives 32000 ms capped to 30000 ms. Zero or negative counts count as the
    // first attempt.
    val exponent = (errorCount - 1).coerceIn(0, 5)
    return (1_000L shl exponent).coerceAtMost(30_000L)
}

fun protectedPlaybackErrorMessage(error: Throwable): String {
    val causes = generateSequence(error) { it.cause }.take(12).toList()
    return when {
        // Cache refresh is checked before authorization, so a chain with both gets the cache
        // message. Only the first twelve causes are searched.
        causes.any { it is MediaCacheRefreshRequiredException } ->
            "برای تأیید اعتبار اشتراک، یک\u200cبار به اینترنت وصل شوید و دوباره پخش کنید. دانلود شما حفظ شده است."

        causes.any { it is MediaAuthorizationException } ->
            "مجوز پخش تأیید نشد؛ ورود به حساب و اعتبار اشتراک را بررسی کنید و دوباره تلاش کنید."

        else ->
            "پخش انجام نشد؛ اتصال اینترنت و در دسترس بودن این کیفیت را بررسی کنید و دوباره تلاش کنید."
    }
}
