/*
 * An authorization failure with code 428 that carries the underlying I/O error as its cause.
 */
package com.example.streamingapp.data.media

import java.io.IOException

internal class MediaCacheRefreshRequiredException(cause: IOException) :
    MediaAuthorizationException(428) {
    init {
        initCause(cause)
    }
}
