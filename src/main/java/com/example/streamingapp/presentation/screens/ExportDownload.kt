/*
 * Exports a downloaded item to a user-chosen document URI and reports the result through a Compose
 * error state; a failed export deletes the target document, then either rethrows cancellation or
 * sets a fixed message.
 */
package com.example.streamingapp.presentation.screens

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.StreamDownloadItem

import java.util.concurrent.CancellationException

internal suspend fun exportDownload(
    context: Context,
    item: StreamDownloadItem,
    uri: Uri,
    actionError: MutableState<String?>,
) {
    runCatching {
        MovieBoxStreamDownloads.exportFile(context, item.id, uri)
    }.onSuccess {
        actionError.value = null
    }.onFailure { error ->
        // Remove the partially written document at the chosen location.
        runCatching { DocumentsContract.deleteDocument(context.contentResolver, uri) }
        // Cancellation is rethrown after cleanup so the coroutine still ends as cancelled instead
        // of showing an error to the user.
        if (error is CancellationException) throw error
        actionError.value = "ذخیرهٔ فایل انجام نشد؛ دوباره تلاش کنید."
    }
}
