/*
 * Checks, packages and sends a receipt with optional text, phone and image through the send
 * function supplied by the caller. The Compose states passed in are shared with the UI. busy stays
 * true for the whole call. error is cleared at the start and set if any step fails. text and image
 * are reset only after send returns normally.
 */
package com.example.streamingapp.presentation.profile

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.example.streamingapp.core.errors.persianUserError

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun submitReceipt(
    send: suspend (String, String, MultipartBody.Part?) -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    image: MutableState<Uri?>,
    context: Context,
    text: MutableState<String>,
    phone: MutableState<String>
) {
    busy.value = true
    error.value = null
    try {
        val imagePart = image.value?.let { uri ->
            val mime = context.contentResolver.getType(uri)
            // A null or unlisted type fails here with IllegalArgumentException, which the generic
            // catch turns into a user error; passing this check also keeps the later mime!!
            // non-null.
            require(mime in listOf("image/jpeg", "image/png", "image/webp"))
            val bytes = withContext(Dispatchers.IO) {
                // Reads the picked image off the main thread.
                requireNotNull(context.contentResolver.openInputStream(uri)).use { it.readBytes() }
            }
            // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, checked after the whole image is
            // already in memory.
            require(bytes.size <= 5 * 1024 * 1024)
            MultipartBody.Part.createFormData(
                "image",
                "receipt." + when (mime) {
                    "image/png" -> "png"
                    "image/webp" -> "webp"
                    else -> "jpg"
                },
                bytes.toRequestBody(mime!!.toMediaType())
            )
        }
        send(text.value, phone.value, imagePart)
        // Phone is left as entered; only text and image are cleared.
        text.value = ""
        image.value = null
    } catch (cancelled: CancellationException) {
        // This is rethrown before the generic catch so that cancellation propagates instead of
        // becoming an error message.
        throw cancelled
    } catch (e: Exception) {
        error.value = e.persianUserError()
    } finally {
        busy.value = false
    }
}
