/*
 * A titled text box that grows with its text, with a send button that hands the trimmed text to
 * onSubmit. Blank text, a disabled composer or a running submission keep the button off.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * The caller owns the text: value comes in, and every edit goes out through onValueChange.
 * Submitting does not clear value, so the text stays until the caller changes it. The field grows
 * from one line up to six.
 */
@Composable
fun ExpandableTextComposer(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    title: String,
    leadingIcon: ImageVector,
    enabled: Boolean,
    isSubmitting: Boolean,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        // Typing is blocked while a submission runs, as well as when the composer is disabled.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled && !isSubmitting,
            placeholder = { Text(placeholder) },
            leadingIcon = { Icon(leadingIcon, contentDescription = null) },
            trailingIcon = {
                if (isSubmitting) {
                    // The spinner takes the send button's place, so a second submit cannot start
                    // until isSubmitting turns false.
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    // Text that is only whitespace keeps the button disabled. The text is trimmed
                    // only when it is handed on: for example, "  hi " is sent as "hi".
                    IconButton(onClick = { onSubmit(value.trim()) }, enabled = enabled && value.isNotBlank()) {
                        Icon(CinemaSendIcon, contentDescription = "ارسال")
                    }
                }
            },
            minLines = 1,
            maxLines = 6,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
