/*
 * Decides whether and when a failed media load is retried, and logs each failure as a JSON
 * warning. Each call records the error count, the class names of the cause chain, and up to five
 * stack frames for each of up to eight causes, all under one random per-instance session id.
 * Parser and missing-file errors stop retrying. Otherwise the HTTP or authorization status code is
 * passed to retryDelayMs, and a null result also stops retrying.
 */
package com.example.streamingapp.data.media

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.google.gson.Gson
import java.io.FileNotFoundException
import java.util.UUID

class ResilientLoadErrorPolicy : DefaultLoadErrorHandlingPolicy() {
    /**
     * Random for each instance and shared by every retry log entry this policy writes.
     */
    private val loadSession: String = UUID.randomUUID().toString()

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        Log.w(
            "MovieBoxPlayback",
            Gson().toJson(
                mapOf(
                    "event" to "media_load_retry",
                    "loadSession" to loadSession,
                    "attempt" to loadErrorInfo.errorCount,
                    "errorClasses" to mediaLoadErrorClasses(exception),
                    "errorSites" to generateSequence(exception as Throwable) { it.cause }
                        .take(8)
                        .map { cause ->
                            cause.stackTrace
                                .take(5)
                                .map { element ->
                                    "${element.className}#${element.methodName}:${element.lineNumber}"
                                }
                        }
                        .toList(),
                ),
            ),
        )
        // Malformed media and missing files are not retried.
        if (exception is ParserException || exception is FileNotFoundException) {
            return C.TIME_UNSET
        }

        // Only these two exception types carry a status code. Any other error reaches retryDelayMs
        // with null and always gets a backoff delay.
        val responseCode = when (exception) {
            is HttpDataSource.InvalidResponseCodeException -> exception.responseCode
            is MediaAuthorizationException -> exception.statusCode
            else -> null
        }
        // C.TIME_UNSET tells the player not to retry. For example, errorCount 3 with a 503 gives
        // 4000 ms.
        return retryDelayMs(loadErrorInfo.errorCount, responseCode) ?: C.TIME_UNSET
    }

    // Retrying is limited only by getRetryDelayMsFor.
    override fun getMinimumLoadableRetryCount(dataType: Int): Int = Int.MAX_VALUE
}
