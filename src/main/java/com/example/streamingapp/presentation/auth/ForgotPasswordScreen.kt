/*
 * Asks for a password-recovery code for an email address or phone number. Once
 * MainViewModel.requestPasswordReset has the challenge, onNavigateToReset opens the reset screen.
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
fun ForgotPasswordScreen(
    viewModel: MainViewModel,
    onNavigateToReset: () -> Unit,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    var identifier by rememberSaveable { mutableStateOf("") }
    var localError by rememberSaveable { mutableStateOf<String?>(null) }
    AuthForm(
        title = "بازیابی رمز عبور",
        onBack = onBack,
        actionLabel = "ارسال کد بازیابی",
        onAction = {
            if (identifier.isBlank()) {
                localError = EMPTY_FIELD_MESSAGE
            } else {
                localError = null
                viewModel.requestPasswordReset(identifier) { onNavigateToReset() }
            }
        },
        busy = state.isLoading,
        error = localError ?: state.error,
        message = state.authMessage,
    ) {
        AuthField(identifier, { identifier = it }, "ایمیل یا شماره موبایل", keyboardType = KeyboardType.Email)
    }
}
