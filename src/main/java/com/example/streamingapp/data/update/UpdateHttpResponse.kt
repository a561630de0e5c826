/*
 * Carries a status code, optional length and range headers and a body; close() runs closeAction,
 * which by default closes only body.
 */
package com.example.streamingapp.data.update

import java.io.Closeable
import java.io.InputStream

class UpdateHttpResponse(
    val code: Int,
    val contentLength: Long?,
    val contentRange: String?,
    val body: InputStream,
    private val closeAction: () -> Unit = { body.close() },
) : Closeable {
    override fun close() {
        closeAction()
    }
}
