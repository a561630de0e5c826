/*
 * Changes the signed-in user's password. On entry MainViewModel.preparePasswordChange asks
 * whether the backend wants an email code: then the code and the new password are sent with
 * changePasswordWithCode; otherwise the current and the new password go to changePassword. A
 * confirmed change calls onDone.
 */
package com.example.streamingapp.presentation.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.example.streamingapp.presentation.screens.MainViewModel

@Composable
fun ChangePasswordScreen(
    viewModel: MainViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    var current by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var localError by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        viewModel.clearAuthFeedback()
        viewModel.preparePasswordChange()
    }
    val withCode = state.passwordChangeEmailRequired
    AuthForm(
        title = "تغییر رمز عبور",
        onBack = onBack,
        actionLabel = "تغییر رمز",
        onAction = {
            val first = if (withCode) code else current
            if (first.isBlank() || password.isEmpty()) {
                localError = EMPTY_FIELD_MESSAGE
            } else {
                localError = null
                if (withCode) {
                    viewModel.changePasswordWithCode(code.trim(), password, onDone)
                } else {
                    viewModel.changePassword(current, password, onDone)
                }
            }
        },
        busy = state.isLoading,
        error = localError ?: state.error,
        message = state.authMessage,
    ) {
        if (withCode) {
            AuthField(code, { code = it }, "کد ارسال‌شده به ایمیل", keyboardType = KeyboardType.Number)
        } else {
            AuthField(current, { current = it }, "رمز عبور فعلی", password = true)
        }
        AuthField(password, { password = it }, "رمز عبور تازه", password = true)
    }
}
