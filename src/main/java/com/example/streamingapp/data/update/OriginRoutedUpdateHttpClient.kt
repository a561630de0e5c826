/*
 * Wraps another update client and sends each request first to the URL the origin registry routes
 * it to. Only an UnknownHostException that dnsFailed accepts leads to trying the registry's other
 * download candidates in order. The first success is returned and the last failure is thrown.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.domain.update.UpdateOriginRegistry

import java.io.IOException
import java.net.UnknownHostException

class OriginRoutedUpdateHttpClient(
    private val delegate: UpdateHttpClient,
    private val registry: UpdateOriginRegistry,
    private val dnsFailed: (String) -> Boolean = ApiConnection::dnsFailureAllowsAutomaticSwitch,
) : UpdateHttpClient {
    override fun execute(url: String, rangeStart: Long?): UpdateHttpResponse = route(url) {
        delegate.execute(it, rangeStart)
    }

    override fun executeRange(url: String, start: Long, end: Long): UpdateHttpResponse = route(url) {
        delegate.executeRange(it, start, end)
    }

    private fun route(
        url: String,
        request: (String) -> UpdateHttpResponse,
    ): UpdateHttpResponse {
        val firstUrl = registry.routeApk(url)
        return try {
            request(firstUrl)
        } catch (e: UnknownHostException) {
            // A DNS failure that dnsFailed rejects propagates unchanged.
            if (!dnsFailed(firstUrl)) throw e
            var lastError: IOException = e
            // drop(1) skips the first candidate, so only the later ones are tried.
            registry.downloadCandidates(url, dnsFailure = true).drop(1).forEach { fallbackUrl ->
                try {
                    // This return leaves route itself, ending the loop on the first success.
                    return request(fallbackUrl)
                } catch (fallbackFailure: IOException) {
                    // Only IOExceptions are absorbed; anything else escapes the loop at once.
                    lastError = fallbackFailure
                }
            }
            throw lastError
        }
    }
}
