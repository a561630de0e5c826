/*
 * Renders the social identity section: a heading, then display-name, username and bio fields that
 * all edit one shared draft SocialProfile. Each edit writes back a copy of the whole profile, so
 * the draft value is replaced and never changed in place. Field text is read from the draft. Error
 * flags and outline colours come from identityInput and currentValidation instead, so they follow
 * that input, not the text being typed. A retry button appears only while validationError holds a
 * message.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.validSocialDisplayName
import com.example.streamingapp.domain.model.social.validSocialHandle

/**
 * Holds the state needed by invoke. The MutableState values are written by the field callbacks,
 * while identityInput and currentValidation are only read to work out error and outline styling.
 */
internal class SocialIdentityFieldsContent(
    private val identityInput: SocialIdentityInput,
    private val currentValidation: SocialIdentityValidation?,
    private val draft: MutableState<SocialProfile>,
    private val validationError: MutableState<String?>,
    private val validationAttempt: MutableIntState
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        SocialSectionHeading(
            text = "هویت اجتماعی",
            icon = ProfileGlyph.PEOPLE
        )
        Spacer(modifier = Modifier.height(height = 12.dp))
        // A null display name in the draft shows as an empty field.
        val publicDisplayName = draft.value.publicDisplayName.orEmpty()
        val modifier = Modifier.fillMaxWidth()
        // Error rules: empty input never shows an error. Input that fails the local
        // validSocialDisplayName check always shows one. Otherwise the server result decides, and
        // a missing validation counts as no error. For example, a non-empty, locally valid name
        // whose currentValidation reports valid = false is flagged.
        val isError = if (identityInput.publicDisplayName.isEmpty()) {
            false
        } else if (!validSocialDisplayName(value = identityInput.publicDisplayName)) {
            true
        } else {
            currentValidation?.publicDisplayName?.valid?.not() ?: false
        }
        // The border switches to the fixed accent colour only when validation explicitly reports
        // valid. Both null and invalid results keep the theme outline.
        val outline = if (currentValidation?.publicDisplayName?.valid == true) {
            Color(0xFF65D99A)
        } else {
            MaterialTheme.colorScheme.outline
        }
        val colors = OutlinedTextFieldDefaults.colors(
            unfocusedBorderColor = outline
        )
        // Rejects any non-empty text that fails validSocialDisplayName, so a keystroke producing
        // an invalid name leaves the draft and the field unchanged. Clearing the field is always
        // accepted.
        val onPublicDisplayNameChange: (String) -> Unit = { it ->
            if (it.isEmpty() || validSocialDisplayName(value = it)) {
                draft.value = draft.value.copy(publicDisplayName = it)
            }
        }
        OutlinedTextField(
            value = publicDisplayName,
            onValueChange = onPublicDisplayNameChange,
            modifier = modifier,
            label = { Text(text = "نام نمایشی") },
            supportingText = {
                val publicDisplayName2 = currentValidation?.publicDisplayName
                PublicDisplayNameSupportingText(validation = publicDisplayName2)
            },
            isError = isError,
            singleLine = true,
            colors = colors
        )
        val username = draft.value.username.orEmpty()
        val usernameModifier = Modifier.fillMaxWidth()
        // Same decision as the display name with the branches nested. For example, locally valid
        // input "ab" with currentValidation.username.valid = false gives true. A null
        // currentValidation gives false.
        val isUsernameError = if (identityInput.username.isEmpty()) {
            false
        } else {
            if (validSocialHandle(value = identityInput.username)) {
                currentValidation?.username?.valid?.not() ?: false
            } else {
                true
            }
        }
        val usernameOutline = if (currentValidation?.username?.valid == true)
            Color(0xFF65D99A)
        else
            MaterialTheme.colorScheme.outline
        val usernameColors = OutlinedTextFieldDefaults.colors(unfocusedBorderColor = usernameOutline)
        // Unlike the display name, every username edit is written to the draft without a local
        // check. Errors only show through isUsernameError and the supporting text.
        OutlinedTextField(
            value = username,
            onValueChange = { it ->
                draft.value = draft.value.copy(username = it)
            },
            modifier = usernameModifier,
            label = { Text(text = "نام کاربری") },
            supportingText = { UsernameSupportingText(currentValidation, identityInput, validationError) },
            isError = isUsernameError,
            singleLine = true,
            colors = usernameColors
        )
        // The retry button exists only while a validation error message is set. Each tap adds one
        // to validationAttempt.
        if (validationError.value != null) {
            TextButton(
                onClick = { validationAttempt.intValue += 1 },
                content = { Text(text = "تلاش دوباره") })
        }
        val bio = draft.value.bio.orEmpty()
        // Any change that would make the bio longer than 160 characters is dropped entirely, not
        // truncated. A 200-character paste leaves the bio as it was.
        val onBioChange: Function1<String, Unit> = { value ->
            if (value.length <= 160) draft.value = draft.value.copy(bio = value)
        }
        val modifier1 = Modifier.fillMaxWidth()
        OutlinedTextField(value = bio, onValueChange = onBioChange, modifier = modifier1, label = { Text(text = "درباره من") }, placeholder = { Text(text = "درباره خودتان بنویسید") }, supportingText = { BioSupportingText(draft) }, singleLine = false, minLines = 3)
    }
}
