/*
 * Fetches update bytes over HTTP; the default range request sends only a start offset, and none at
 * zero.
 */
package com.example.streamingapp.data.update

interface UpdateHttpClient {
    fun execute(url: String, rangeStart: Long?): UpdateHttpResponse

    fun executeRange(url: String, start: Long, end: Long): UpdateHttpResponse =
        execute(url, start.takeIf { it > 0 })
}
