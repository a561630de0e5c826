/*
 * Click handler that passes its fixed uid to onSave.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class SaveClick(
    private val onSave: (String) -> Unit,
    private val uid: String,
) : () -> Unit {
    override fun invoke() {
        onSave(uid)
    }
}
