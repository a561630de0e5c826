/*
 * Sets a new password with the recovery code. MainViewModel.resetPassword uses the challenge the
 * forgot-password step stored; on success onResetComplete leads to sign-in.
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

/**
 * Entered values and the local validation error use rememberSaveable, so they survive
 * configuration changes, while loading, server error and message come from the shared view model
 * state.
 */
@Composable
fun ResetPasswordScreen(
    viewModel: MainViewModel,
    onResetComplete: () -> Unit,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    var code by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // When set, this error is shown instead of state.error, so a rejected submit hides any server
    // error until a valid submit clears it.
    var localError by rememberSaveable { mutableStateOf<String?>(null) }
    AuthForm(
        title = "رمز عبور تازه",
        onBack = onBack,
        actionLabel = "ثبت رمز تازه",
        onAction = {
            if (code.isBlank() || password.isEmpty()) {
                // The code must hold a non-whitespace character, but any non-empty password
                // passes, even "   ".
                localError = EMPTY_FIELD_MESSAGE
            } else {
                // Clearing the local error first lets the view model's error show through on a
                // failed reset.
                localError = null
                // Only the code is trimmed, so " 1234 " is sent as "1234", while the password is
                // sent as typed.
                viewModel.resetPassword(code.trim(), password) { onResetComplete() }
            }
        },
        busy = state.isLoading,
        error = localError ?: state.error,
        message = state.authMessage,
    ) {
        // Number only picks the soft keyboard, and the field still accepts any character typed or
        // pasted.
        AuthField(code, { code = it }, "کد بازیابی", keyboardType = KeyboardType.Number)
        AuthField(password, { password = it }, "رمز عبور تازه", password = true)
    }
}
