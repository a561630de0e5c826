/*
 * Only backend requests, or HTTPS GET and HEAD requests, get the retry. The first attempt's status
 * or exception decides whether a second attempt is made after a short wait. The second result is
 * returned as is.
 */
package com.example.streamingapp.data.connection

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ProtocolException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives GET and HEAD requests one retry after a transient failure. Backend URLs are rewritten
 * to the current API destination before each attempt.
 */
class ImageOriginRecoveryInterceptor(
    private val isBackend: (String) -> Boolean = ApiConnection::isBackendUrl,
    private val destination: (String) -> String = ApiConnection::destination,
    private val refresh: () -> Unit = ApiConnection::requestRefresh,
    private val waitBeforeRetry: (Long) -> Unit = Thread::sleep
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val originalText = original.url.toString()
        if (original.method != "GET" && original.method != "HEAD") return chain.proceed(original)
        val backend = isBackend(originalText)
        if (!backend && !original.url.isHttps) return chain.proceed(original)
        val primaryUrl = if (backend) destination(originalText) else originalText

        var firstResponse: Response? = null
        var firstFailure: IOException? = null
        try {
            firstResponse = chain.proceed(original.newBuilder().url(primaryUrl).build())
            // Only 408, 429 and the listed 5xx codes count as transient; any other response is
            // returned at once.
            if (firstResponse.code !in listOf(408, 429, 500, 502, 503, 504)) return firstResponse
        } catch (error: IOException) {
            firstFailure = error
        }
        // Canceled calls and TLS or protocol failures are not retried: the first response is
        // returned, or else the first exception is thrown.
        if (chain.call().isCanceled() || firstFailure is SSLPeerUnverifiedException ||
            firstFailure is SSLHandshakeException || firstFailure is ProtocolException
        ) return firstResponse ?: throw requireNotNull(firstFailure)

        val rawDelaySeconds = firstResponse?.header("Retry-After")
        val delaySeconds = rawDelaySeconds?.toLongOrNull()
        // A Retry-After value that is not a whole number of seconds from 0 to 2 ends here with the
        // first response. For example, "5" or a date string returns it, while "1" waits 1000 ms.
        if (firstResponse != null && rawDelaySeconds != null && (delaySeconds == null || delaySeconds !in 0L..2L)) {
            return firstResponse
        }
        if (backend) refresh()
        firstResponse?.close()
        try {
            // A failed first attempt, or a missing header, gives the default 300 ms wait.
            waitBeforeRetry(delaySeconds?.times(1_000L) ?: 300L)
        } catch (error: InterruptedException) {
            // Restores the interrupt flag so code up the stack still sees the interrupt.
            Thread.currentThread().interrupt()
            throw InterruptedIOException("Image retry interrupted")
        }
        if (chain.call().isCanceled()) throw IOException("Image request canceled")
        // The backend destination is read again after refresh, rather than reusing primaryUrl.
        val retryUrl = if (backend) destination(originalText) else originalText
        return chain.proceed(original.newBuilder().url(retryUrl).build())
    }
}
