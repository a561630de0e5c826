/*
 * Maps each UpdateState of the in-app update flow to an UpdateUiModel, which holds a title, a
 * detail, an optional primary action and optional download progress, and renders that model in a
 * full update screen and a profile card. An optional-update banner is also defined here, but it
 * takes no state. The screen and the card call toUiModel on every recomposition, so the passed
 * state alone decides what is shown and no UI state is held here. Buttons only hand an
 * UpdateUiAction or a click back to the caller's callbacks, and the caller drives every state
 * change. Two private exhaustive mappings at the end turn failure reasons and actions into
 * user-facing text.
 */
package com.example.streamingapp.presentation.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.components.CinematicBackButton

/**
 * Checking, Verifying and LaunchingInstaller set no primaryAction, so no main button is shown
 * during those steps. For Failed, canRetry picks RETRY, and otherwise the user is offered a fresh
 * CHECK.
 */
fun UpdateState.toUiModel(): UpdateUiModel = when (this) {
    UpdateState.Idle -> UpdateUiModel(
        title = "به‌روزرسانی برنامه",
        detail = "برای بررسی نسخهٔ جدید آماده است.",
        primaryAction = UpdateUiAction.CHECK,
    )
    UpdateState.Checking -> UpdateUiModel(
        title = "در حال بررسی",
        detail = "نسخهٔ جدید را بررسی می‌کنیم…",
    )
    is UpdateState.UpToDate -> UpdateUiModel(
        title = "برنامه به‌روز است",
        detail = "نسخهٔ $versionName نصب است.",
        primaryAction = UpdateUiAction.CHECK,
    )
    is UpdateState.UpdateAvailable -> UpdateUiModel(
        title = "نسخهٔ ${manifest.versionName} آماده است",
        detail = if (manifest.mandatory) {
            "برای ادامه، این به‌روزرسانی ضروری است."
        } else {
            "می‌توانید اکنون نسخهٔ جدید را دریافت کنید."
        },
        primaryAction = UpdateUiAction.DOWNLOAD,
    )
    is UpdateState.Downloading -> UpdateUiModel(
        title = "در حال دریافت نسخهٔ ${manifest.versionName}",
        detail = "لطفاً اتصال اینترنت را حفظ کنید.",
        primaryAction = UpdateUiAction.CANCEL,
        progress = if (totalBytes > 0) {
            (downloadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
        } else {
            // A totalBytes of 0 or less means the length is unknown, so the bar shows empty and no
            // division by zero occurs. Otherwise 512 of 2048 bytes gives 0.25. coerceIn holds an
            // overshoot such as 3000 of 2048 at 1.0, so the bar never goes past full.
            0f
        },
    )
    is UpdateState.Verifying -> UpdateUiModel(
        title = "در حال بررسی فایل",
        detail = "اصالت و سلامت نسخهٔ دریافت‌شده بررسی می‌شود.",
    )
    is UpdateState.ReadyToInstall -> UpdateUiModel(
        title = "آمادهٔ نصب",
        detail = "نسخهٔ ${manifest.versionName} با موفقیت بررسی شد.",
        primaryAction = UpdateUiAction.INSTALL,
    )
    is UpdateState.InstallPermissionRequired -> UpdateUiModel(
        title = "اجازهٔ نصب لازم است",
        detail = "در تنظیمات، اجازهٔ نصب از ABSOLUTE CINEMA را فعال کنید و سپس برگردید.",
        primaryAction = UpdateUiAction.OPEN_SETTINGS,
    )
    is UpdateState.LaunchingInstaller -> UpdateUiModel(
        title = "ادامه در نصب‌کننده",
        detail = "برای تکمیل به‌روزرسانی، نصب را تأیید کنید.",
    )
    is UpdateState.Failed -> UpdateUiModel(
        title = "به‌روزرسانی انجام نشد",
        detail = reason.userMessage(),
        primaryAction = if (canRetry) UpdateUiAction.RETRY else UpdateUiAction.CHECK,
    )
}

/**
 * Every state from UpdateAvailable onward carries its manifest, Failed included. Idle, Checking
 * and UpToDate have none, so callers get null for them.
 */
fun UpdateState.manifestOrNull(): UpdateManifest? = when (this) {
    is UpdateState.UpdateAvailable -> manifest
    is UpdateState.Downloading -> manifest
    is UpdateState.Verifying -> manifest
    is UpdateState.ReadyToInstall -> manifest
    is UpdateState.InstallPermissionRequired -> manifest
    is UpdateState.LaunchingInstaller -> manifest
    is UpdateState.Failed -> manifest
    else -> null
}

@Composable
fun UpdateScreen(
    state: UpdateState,
    hideBack: Boolean,
    onBack: () -> Unit,
    onAction: (UpdateUiAction) -> Unit,
) {
    // The model is derived afresh from the state on each recomposition, so a new state changes the
    // texts, the progress bar and the button together.
    val model = state.toUiModel()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(model.title, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        // This installed-version line is a fixed string and is not read from the state, so it does
        // not follow UpToDate's versionName.
        Text("نسخهٔ نصب‌شده 1.176", style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(8.dp))
        Text(model.detail, style = MaterialTheme.typography.bodyLarge)
        // toUiModel sets progress only for Downloading, so the bar and the percentage appear only
        // while a download runs.
        model.progress?.let { progress ->
            Spacer(Modifier.height(24.dp))
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics {
                        // Screen readers get the same percentage as the visible label. toInt
                        // truncates, so 0.999 is read as 99, not 100.
                        contentDescription = "پیشرفت دریافت ${(progress * 100).toInt()} درصد"
                    },
            )
            Spacer(Modifier.height(8.dp))
            Text("${(progress * 100).toInt()}٪")
        }
        Spacer(Modifier.height(28.dp))
        // A single full-width button is shown for the primary action. The click passes the action
        // back unchanged, and the caller decides what CHECK, RETRY or CANCEL do.
        model.primaryAction?.let { action ->
            Button(
                onClick = { onAction(action) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(action.label()) }
        }
        model.secondaryAction?.let { action ->
            TextButton(onClick = { onAction(action) }) { Text(action.label()) }
        }
        // When hideBack is true, the screen offers no back control and only the action button
        // remains.
        if (!hideBack) CinematicBackButton(onBack)
    }
}

/**
 * Shows the same model in compact form. The whole card is one click target that calls onOpen, and
 * it shows neither action buttons nor a progress bar.
 */
@Composable
fun UpdateProfileCard(state: UpdateState, onOpen: () -> Unit) {
    val model = state.toUiModel()
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("به‌روزرسانی برنامه", style = MaterialTheme.typography.titleMedium)
            Text("نسخهٔ نصب‌شده 1.176", style = MaterialTheme.typography.labelLarge)
            Text(model.title, style = MaterialTheme.typography.bodyMedium)
            Text(model.detail, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The banner takes no UpdateState or manifest, so the caller alone decides when it appears and
 * must stop showing it after onDismiss.
 */
@Composable
fun OptionalUpdateBanner(
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the dismiss button leaves, so the
            // button keeps its natural size on narrow screens.
            Column(modifier = Modifier.weight(1f)) {
                Text("نسخهٔ جدید ABSOLUTE CINEMA آماده است", style = MaterialTheme.typography.titleSmall)
                TextButton(onClick = onOpen) { Text("بررسی تغییرات") }
            }
            OutlinedButton(onClick = onDismiss) { Text("بعداً") }
        }
    }
}

/**
 * Groups the failure reasons into a few messages: network, download, manifest checks, checks on
 * the downloaded file, storage, permission and installer launch. Because this is an exhaustive
 * when over an enum, a new reason will not compile until it is mapped here.
 */
private fun UpdateFailureReason.userMessage(): String = when (this) {
    UpdateFailureReason.NETWORK -> "اتصال اینترنت برقرار نیست. دوباره تلاش کنید."
    UpdateFailureReason.DOWNLOAD_FAILED,
        -> "دریافت نسخهٔ جدید کامل نشد. دوباره تلاش کنید."
    UpdateFailureReason.INVALID_MANIFEST,
    UpdateFailureReason.UNSUPPORTED_SCHEMA,
    UpdateFailureReason.UNTRUSTED_ORIGIN,
    UpdateFailureReason.WRONG_PACKAGE,
    UpdateFailureReason.INVALID_VERSION,
        -> "اطلاعات نسخهٔ جدید معتبر نیست. بعداً دوباره تلاش کنید."
    UpdateFailureReason.SIZE_MISMATCH,
    UpdateFailureReason.HASH_MISMATCH,
    UpdateFailureReason.INVALID_APK,
    UpdateFailureReason.SIGNATURE_MISMATCH,
        -> "فایل دریافت‌شده معتبر نبود و حذف شد. دوباره تلاش کنید."
    UpdateFailureReason.INSUFFICIENT_STORAGE -> "فضای کافی برای دریافت و نصب نسخهٔ جدید وجود ندارد."
    UpdateFailureReason.INSTALL_PERMISSION_REQUIRED -> "اجازهٔ نصب برنامه از این منبع داده نشده است."
    UpdateFailureReason.INSTALL_LAUNCH_FAILED -> "نصب‌کنندهٔ دستگاه باز نشد. دوباره تلاش کنید."
}

/**
 * Exhaustive over UpdateUiAction, so adding an action forces a label to be written here before the
 * buttons can show it.
 */
private fun UpdateUiAction.label(): String = when (this) {
    UpdateUiAction.CHECK -> "بررسی نسخهٔ جدید"
    UpdateUiAction.DOWNLOAD -> "دریافت به‌روزرسانی"
    UpdateUiAction.CANCEL -> "لغو دریافت"
    UpdateUiAction.RETRY -> "تلاش دوباره"
    UpdateUiAction.INSTALL -> "نصب به‌روزرسانی"
    UpdateUiAction.OPEN_SETTINGS -> "بازکردن تنظیمات"
}
