/*
 * The supporting lines under the social identity fields: the server's verdict on the display name
 * and username (or the failed-check message), and the bio's length out of 160.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.streamingapp.domain.model.social.SocialIdentityFieldValidation
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialProfile

@Composable
internal fun PublicDisplayNameSupportingText(validation: SocialIdentityFieldValidation?) {
    FieldVerdict(validation, "حروف فارسی یا انگلیسی، عدد و فاصله تا ۸۰ نویسه")
}

@Composable
internal fun UsernameSupportingText(
    validation: SocialIdentityValidation?,
    input: SocialIdentityInput,
    validationError: MutableState<String?>,
) {
    val error = validationError.value
    if (error != null && input.username.isNotEmpty()) {
        Text(error, color = MaterialTheme.colorScheme.error)
    } else {
        FieldVerdict(validation?.username, "انگلیسی، عدد و - / _ بین ۵ تا ۱۵ نویسه")
    }
}

@Composable
internal fun BioSupportingText(draft: MutableState<SocialProfile>) {
    Text("${draft.value.bio.orEmpty().length}/160")
}

@Composable
private fun FieldVerdict(validation: SocialIdentityFieldValidation?, hint: String) {
    when {
        validation == null || validation.message.isBlank() -> Text(hint)
        validation.valid -> Text(validation.message, color = Color(0xFF65D99A))
        else -> Text(validation.message, color = MaterialTheme.colorScheme.error)
    }
}
