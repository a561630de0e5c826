/*
 * A shared no-op click handler for places that require a callback.
 */
package com.example.streamingapp.presentation.chat.discovery

/** Click action that does nothing. */
internal object ProfileSheetEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
