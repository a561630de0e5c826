/*
 * Button that sends a comment and resets the composer. A blank body does nothing; otherwise the
 * trimmed body and reply target go to onSubmit.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PlaylistCommentsSubmitButton(
    onSubmit: (String, String?) -> Unit,
    body: MutableState<String>,
    composerFor: MutableState<String?>,
) {
    Button(
        onClick = {
            if (body.value.isNotBlank()) {
                // An empty composerFor is sent as null, so "" and null mean no target.
                onSubmit(body.value.trim(), composerFor.value?.ifEmpty { null })
                // The arguments are read before this reset runs.
                body.value = ""
                composerFor.value = null
            }
        },
    ) { Text("ارسال") }
}
