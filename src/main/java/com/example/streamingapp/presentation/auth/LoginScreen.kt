/*
 * Sign-in with an email address or phone number and a password. Empty fields are refused here
 * with a message; otherwise MainViewModel.login runs and, once signed in, onBack leaves for the
 * screen that asked for sign-in (or Home). A rate-limited attempt shows the seconds left and keeps
 * the button off until the countdown ends. The forgot-password link shows only when the backend
 * offers password recovery.
 */
package com.example.streamingapp.presentation.auth

import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
fun LoginScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit,
    onRegister: () -> Unit,
    onForgotPassword: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var localError by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        viewModel.clearAuthFeedback()
        viewModel.refreshPasswordRecoveryCapability()
    }
    val waiting = state.loginRetrySeconds > 0
    AuthForm(
        title = "ورود به حساب",
        onBack = null,
        actionLabel = if (waiting) "${state.loginRetrySeconds.toPersianDigits()} ثانیه تا تلاش دوباره" else "ورود",
        onAction = {
            if (identifier.isBlank() || password.isEmpty()) {
                localError = EMPTY_FIELD_MESSAGE
            } else if (!waiting) {
                localError = null
                viewModel.login(identifier.trim(), password) { onBack() }
            }
        },
        busy = state.isLoading,
        error = localError ?: state.error,
        message = state.authMessage,
    ) {
        AuthField(identifier, { identifier = it }, "ایمیل یا شماره موبایل", keyboardType = KeyboardType.Email)
        AuthField(password, { password = it }, "رمز عبور", password = true)
        if (state.passwordRecoveryEnabled) {
            TextButton(onClick = onForgotPassword) { Text("رمز عبور را فراموش کرده‌اید؟") }
        }
        TextButton(onClick = onRegister) { Text("حساب ندارید؟ ثبت‌نام کنید") }
    }
}
