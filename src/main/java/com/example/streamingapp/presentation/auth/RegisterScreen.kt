/*
 * Sign-up: name, email address or phone number, password and a preset avatar. Empty fields are
 * refused here; otherwise MainViewModel.register runs. An account that is signed in at once goes
 * on through onRegistered; one that must confirm a code goes to onVerificationRequired.
 */
package com.example.streamingapp.presentation.auth

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.example.streamingapp.presentation.components.PresetAvatarPicker
import com.example.streamingapp.presentation.components.presetAvatars
import com.example.streamingapp.presentation.screens.MainViewModel

/**
 * Form values live here in saveable state, while loading, error and auth message come from the
 * view model; a local error takes priority over the view model's error whenever both are set.
 */
@Composable
fun RegisterScreen(
    viewModel: MainViewModel,
    onRegistered: () -> Unit,
    onVerificationRequired: () -> Unit,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    var name by rememberSaveable { mutableStateOf("") }
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // The picker starts on the first preset's id, and like the text fields the choice survives
    // recreation because rememberSaveable keeps it.
    var avatar by rememberSaveable { mutableStateOf(presetAvatars.first().id) }
    var localError by rememberSaveable { mutableStateOf<String?>(null) }
    // Keyed on Unit, so feedback is cleared once when the screen enters composition and not again
    // on recomposition.
    LaunchedEffect(Unit) { viewModel.clearAuthFeedback() }
    AuthForm(
        title = "ساخت حساب",
        onBack = onBack,
        actionLabel = "ثبت‌نام",
        onAction = {
            if (name.isBlank() || identifier.isBlank() || password.isEmpty()) {
                localError = EMPTY_FIELD_MESSAGE
            } else {
                // Clearing the local error lets the view model's error show through after a failed
                // attempt.
                localError = null
                // Name and identifier go in trimmed, so " Sara " is sent as "Sara"; the password
                // goes exactly as typed, spaces included.
                viewModel.register(
                    name.trim(),
                    identifier.trim(),
                    password,
                    avatar,
                    onDone = onRegistered,
                    onVerificationRequired = onVerificationRequired,
                )
            }
        },
        busy = state.isLoading,
        error = localError ?: state.error,
        message = state.authMessage,
    ) {
        PresetAvatarPicker(selectedId = avatar, onSelect = { avatar = it })
        AuthField(name, { name = it }, "نام")
        AuthField(identifier, { identifier = it }, "ایمیل یا شماره موبایل", keyboardType = KeyboardType.Email)
        AuthField(password, { password = it }, "رمز عبور", password = true)
        // Leaves through the same onBack as the top bar's back button.
        TextButton(onClick = onBack) { Text("حساب دارید؟ وارد شوید") }
    }
}
