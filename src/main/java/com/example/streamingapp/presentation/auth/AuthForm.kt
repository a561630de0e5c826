/*
 * The frame every sign-in screen shares: the cinematic background, a back arrow, the logo and a
 * title, the form fields, the message line (an error in the error colour, otherwise an info
 * message) and one main action button that shows a spinner while a request runs.
 */
package com.example.streamingapp.presentation.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.CinematicButton

@Composable
internal fun AuthForm(
    title: String,
    onBack: (() -> Unit)?,
    actionLabel: String,
    onAction: () -> Unit,
    busy: Boolean,
    error: String?,
    message: String?,
    fields: @Composable ColumnScope.() -> Unit,
) {
    CinematicBackground {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (onBack != null) {
                IconButton(onClick = onBack, modifier = Modifier.align(Alignment.Start)) {
                    ComposableSingletonsAuthScreensKt.backIcon()
                }
            }
            Image(painterResource(R.drawable.absolute_cinema_logo), contentDescription = null, modifier = Modifier.size(96.dp))
            Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onBackground)
            fields()
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            } else if (message != null) {
                Text(message, color = MaterialTheme.colorScheme.secondary, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            }
            if (busy) {
                CircularProgressIndicator()
            } else {
                CinematicButton(label = actionLabel, onClick = onAction, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
internal fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    password: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Shown when a required field of a sign-in form is left empty. */
internal const val EMPTY_FIELD_MESSAGE = "لطفاً همهٔ فیلدها را پر کنید."
