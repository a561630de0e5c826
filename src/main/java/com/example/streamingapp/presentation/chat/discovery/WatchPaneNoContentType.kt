/*
 * Returns null for any item, so every lazy row shares one null content type.
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlin.jvm.internal.Lambda

internal object WatchPaneNoContentType : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
