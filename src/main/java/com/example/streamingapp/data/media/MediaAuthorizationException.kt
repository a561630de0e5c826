/*
 * Reports a failed protected-media authorization, keeping its status code both in a field and in
 * the message.
 */
package com.example.streamingapp.data.media

import java.io.IOException

open class MediaAuthorizationException(
    val statusCode: Int,
) : IOException("Protected media authorization failed ($statusCode)")
