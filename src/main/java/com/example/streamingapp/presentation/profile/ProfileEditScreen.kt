/*
 * The profile-edit screen: one lazy column of the edit panels (avatar, name, username, phone,
 * email, gender and the two notification switches) and a save button. A picked gallery image goes
 * straight to uploadAvatar; save runs only while canSave holds, and a successful save calls onDone.
 */
package com.example.streamingapp.presentation.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows either a loading/retry box or the full form. Back and a successful save both leave through
 * onDone.
 */
@Composable
fun ProfileEditScreen(
    viewModel: ProfileEditViewModel,
    onDone: () -> Unit,
) {
    val state by viewModel.state.collectAsState()
    // Uses the system content picker. If the user cancels, the uri is null and nothing is
    // uploaded. Otherwise the uri is passed on as its string form.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.uploadAvatar(it.toString()) }
    }
    // Keyed on saveSuccess. When it turns true, the flag is reset before onDone runs, so this
    // effect does not fire again on a later composition. When the reset flips the key back to
    // false, the effect reruns and does nothing.
    LaunchedEffect(state.saveSuccess) {
        if (state.saveSuccess) {
            viewModel.resetSaveSuccess()
            onDone()
        }
    }
    val profile = state.profile
    // Until a profile exists there is no form. The box shows a spinner while loading. Otherwise it
    // shows a button with the error text, or the retry label when there is no error, and tapping
    // it calls load. The early return keeps the form from being built.
    if (profile == null) {
        Box(Modifier.fillMaxSize().background(profileInk), Alignment.Center) {
            if (state.isLoading) CircularProgressIndicator()
            else TextButton(onClick = viewModel::load) { Text(state.error ?: "تلاش دوباره", color = Color.White) }
        }
        return
    }
    LazyColumn(
        Modifier.fillMaxSize().background(profileInk),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Back calls the same onDone as a successful save, leaving without saving.
                TextButton(onClick = onDone) { Text("بازگشت", color = profileLilac) }
                Text("ویرایش پروفایل", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Each panel object is built from the current profile and the view model, then drawn
        // through its Item or Content function.
        item { with(ProfileAvatarPanelItem(profile, viewModel, launcher)) { Item() } }
        item { with(ProfileNameFieldItem(profile, viewModel)) { Item() } }
        item { NeonPanel(Modifier.fillMaxWidth()) { with(ProfileUsernameFieldContent(profile, viewModel)) { Content() } } }
        item { ProfileEditLazyItem3(profile, viewModel) }
        // This panel receives only the profile, unlike the panels around it, which also get the
        // view model.
        item { ProfileEditLazyItem4(profile) }
        item { ProfileEditLazyItem5(profile, viewModel) }
        item { ProfileEditLazyItem6(profile, viewModel) }
        item { ProfileEditLazyItem7(profile, viewModel) }
        // The error line is added only while an error is set. It sits below the fields and above
        // the save button.
        state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
        item {
            // Save can only be tapped while canSave is true.
            Button(
                onClick = viewModel::save,
                enabled = state.canSave,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                // While saving, the label is replaced by a small spinner capped at 20dp, inside a
                // button that stays 52dp tall.
                if (state.isSaving) CircularProgressIndicator(Modifier.height(20.dp)) else Text("ذخیره")
            }
        }
    }
}
