/*
 * Shows the editor for the user's social profile. It keeps an editable draft copied from the view
 * model's loaded profile. The identity fields (display name and username) are checked against the
 * server after a pause in typing. Only a result that matches the current input can enable saving.
 * The settings panels appear only once the profile has loaded, and the chat panels appear only
 * when the chat access policy allows chat.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.theme.CinematicPillTab

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SocialProfileSettingsScreen(
    viewModel: PeopleDiscoveryViewModel,
    onBack: () -> Unit,
    onSaved: (SocialProfile) -> Unit = { onBack() }
) {
    // Collecting the view model state makes every state emission recompose the screen, so the
    // loaded flag, loading flag and error are always current.
    val state by viewModel.state.collectAsState()
    val current = state.socialProfile
    // Keyed on the current profile, so the local draft is thrown away and copied again whenever
    // the view model publishes a different profile object.
    val draftState = remember(current) { mutableStateOf(state.socialProfile) }
    var draft by draftState
    val identityInput = SocialIdentityInput(draft.publicDisplayName.orEmpty(), draft.username.orEmpty())
    var checkedIdentity by remember { mutableStateOf<SocialIdentityInput?>(null) }
    var identityValidation by remember { mutableStateOf<SocialIdentityValidation?>(null) }
    val identityCheckErrorState = remember { mutableStateOf<String?>(null) }
    var identityCheckError by identityCheckErrorState
    val identityCheckAttemptState = remember { mutableIntStateOf(0) }
    var identityCheckAttempt by identityCheckAttemptState
    // The effect restarts when the input, the loaded flag or the retry counter changes. A restart
    // cancels any pending delay or request, so only the last edit within 400 ms reaches the
    // server.
    LaunchedEffect(identityInput, state.socialProfileLoaded, identityCheckAttempt) {
        // Clears the previous result first, so old verdicts are never shown for new text while the
        // next check is still waiting.
        checkedIdentity = null
        identityValidation = null
        identityCheckError = null
        // Only ask the server about loaded, non-empty input within the length limits.
        if (!state.socialProfileLoaded ||
            identityInput.publicDisplayName.isEmpty() && identityInput.username.isEmpty() ||
            identityInput.publicDisplayName.length > 160 ||
            identityInput.username.length > 30
        ) return@LaunchedEffect
        // Debounce typing before validating.
        delay(400)
        // A cancellation is thrown again so the coroutine ends normally. Any other failure only
        // sets the error message, leaving the validation null so saving stays blocked.
        try {
            val validation = viewModel.validateSocialIdentity(identityInput)
            // If the input changed while the request was in flight, this stops the coroutine
            // before a stale verdict is stored.
            ensureActive()
            identityValidation = validation
            checkedIdentity = identityInput
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            identityCheckError = "بررسی سرور انجام نشد؛ اتصال را بررسی و دوباره تلاش کنید."
        }
    }
    // A result counts only when it was made for exactly the current input (compared with ==);
    // otherwise it is treated as no result.
    val currentValidation = identityValidation?.takeIf { checkedIdentity == identityInput }
    // Both fields must be valid; a missing result gives false because null == true is false.
    val identityAccepted = currentValidation?.let { it.publicDisplayName.valid && it.username.valid } == true
    // A blank field needs no check, but a non-blank one needs a matching valid result. For
    // example, with name "Ali" and an empty username, saving is enabled only after the server
    // marks "Ali" valid. During the 400 ms wait the result is null, so saving stays off unless
    // both fields are blank.
    val saveEnabled = (identityInput.publicDisplayName.isBlank() || currentValidation?.publicDisplayName?.valid == true) &&
        (identityInput.username.isBlank() || currentValidation?.username?.valid == true)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { SocialProfileTitle() },
                navigationIcon = { TopBarNavigationIcon(onBack) },
                actions = {
                    TopBarActions(
                        saveEnabled = saveEnabled,
                        viewModel = viewModel,
                        draft = { draft },
                        onDraftChange = { draft = it },
                        onSaved = onSaved,
                        state = state
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = profileInk
                )
            )
        },
        containerColor = profileInk,
        contentColor = Color.White
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Until the profile has loaded, no editable panels are shown, so a save cannot send a
            // draft built from default values.
            if (!state.socialProfileLoaded) {
                if (state.isLoading) CircularProgressIndicator()
                else {
                    Text("تنظیمات دریافت نشد؛ برای جلوگیری از تغییر ناخواسته ابتدا دوباره دریافت کنید.")
                    TextButton({ retrySocialProfileLoad(viewModel) }) {
                        RetryLabel()
                    }
                }
            } else {
                NeonPanel(Modifier.fillMaxWidth()) {
                // The retry callback bumps the attempt counter, which restarts the validation
                // effect even though the input is unchanged.
                SocialIdentityFields(identityInput, currentValidation, draftState, identityCheckErrorState, identityCheckAttemptState)
                }
                NeonDiscoveryPreferences(draft) { draft = it }
                // Chat access and chat communication panels are shown only when the chat policy
                // from the composition local allows chat.
                if (LocalChatAccessPolicy.current.canUseChat) {
                    NeonPanel(Modifier.fillMaxWidth()) { ChatAccessPanel(draftState) }
                    NeonPanel(Modifier.fillMaxWidth()) { ChatCommunicationPanel(draftState) }
                }
                NeonPanel(Modifier.fillMaxWidth()) { InterestsPanel(draftState) }
                if (LocalChatAccessPolicy.current.canUseChat) NeonPanel(Modifier.fillMaxWidth()) { ChatStatusPanel(draftState) }
                NeonPanel(Modifier.fillMaxWidth()) { FollowPanel(draftState) }
                NeonPanel(Modifier.fillMaxWidth()) { ActivityPanel(draftState) }
                // The completion hint appears only for a profile not yet completed whose current
                // identity the server has fully accepted.
                if (!draft.hasCompletedSocialProfile && identityAccepted) {
                    Text("ذخیره کنید و وارد بخش چت شوید", color = Color(0xFF65D99A))
                }
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Shown when either identity field is blank, since saving is still allowed in that
                // case.
                if (identityInput.publicDisplayName.isBlank() || identityInput.username.isBlank()) {
                    Text(
                        "با خالی بودن نام کاربری یا ID، چت، ارسال محتوا، فالو و درخواست گفتگو در دسترس نیست.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
internal fun SocialSectionHeading(text: String, icon: ProfileGlyph) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
        ProfileIcon(icon, Modifier.size(32.dp))
        Text(text, color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun ChoiceChips(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp), Alignment.Top) {
        // Each pair is (value, label); the pill is marked selected by comparing the stored value,
        // not the displayed label.
        options.forEach { (value, label) -> CinematicPillTab(label, selected == value, { onSelect(value) }) }
    }
}

@Composable
fun ChatCommunicationModePicker(selected: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text("چت", style = MaterialTheme.typography.titleMedium)
        // The stored values are "text", "voice" and "either"; the selected string must match one
        // of them for a chip to appear selected.
        ChoiceChips(listOf("text" to "متن", "voice" to "صدا", "either" to "هر دو"), selected, onSelect)
    }
}

@Composable
internal fun SocialSwitch(label: String, checked: Boolean, onChecked: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        // The weight lets the label take all the width left over, pushing the switch to the end
        // and wrapping long labels.
        Text(label, Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onChecked,
            colors = SwitchDefaults.colors(
                checkedTrackColor = Color(0xFF7F2FC0),
                checkedThumbColor = Color.White,
                uncheckedTrackColor = Color(0xFF242034),
                uncheckedBorderColor = Color(0xFF615273)
            )
        )
    }
}
