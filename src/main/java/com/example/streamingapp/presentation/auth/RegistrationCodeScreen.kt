/*
 * Confirms a new account with the code sent after sign-up. MainViewModel.verifyRegistration
 * checks the code against the pending challenge; a valid code signs the user in and
 * onAuthenticated goes on.
 */
package com.example.streamingapp.presentation.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.example.streamingapp.presentation.screens.MainViewModel

@Composable
fun RegistrationCodeScreen(
    viewModel: MainViewModel,
    onAuthenticated: () -> Unit,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    var code by rememberSaveable { mutableStateOf("") }
    var localError by rememberSaveable { mutableStateOf<String?>(null) }
    // The message falls back to naming where the code went, but only while the view model has no
    // auth message and holds a challenge identifier; with neither, no message shows.
    AuthForm(
        title = "تأیید حساب",
        onBack = onBack,
        actionLabel = "تأیید",
        onAction = {
            if (code.isBlank()) {
                // A code of only spaces counts as empty and never reaches the view model.
                localError = EMPTY_FIELD_MESSAGE
            } else {
                localError = null
                // The code is trimmed first, so " 4821 " is checked as "4821".
                viewModel.verifyRegistration(code.trim()) { onAuthenticated() }
            }
        },
        busy = state.isLoading,
        error = localError ?: state.error,
        message = state.authMessage ?: state.passwordChallengeIdentifier?.let { "کد تأیید به $it ارسال شد" },
    ) {
        // The number keyboard is only a hint to the input method; the field itself still accepts
        // any characters.
        AuthField(code, { code = it }, "کد تأیید", keyboardType = KeyboardType.Number)
    }
}
