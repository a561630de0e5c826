/*
 * Persists a user-picked directory URI on the IO dispatcher, then updates Compose state: success
 * refreshes the shown label and clears any error, failure sets a fixed message.
 */
package com.example.streamingapp.presentation.screens

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.media.DownloadDirectoryStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun chooseDirectory(
    directory: DownloadDirectoryStore,
    uri: Uri,
    directoryLabel: MutableState<String?>,
    actionError: MutableState<String?>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            directory.persistDirectory(uri)
        }
    }.onSuccess {
        // The label is read only after persisting succeeds, so it reflects the newly stored
        // directory.
        directoryLabel.value = directory.label()
        actionError.value = null
    }.onFailure {
        actionError.value =
            "انتخاب پوشه انجام نشد؛ یک پوشه در حافظهٔ گوشی یا کارت حافظه انتخاب کنید."
    }
}
