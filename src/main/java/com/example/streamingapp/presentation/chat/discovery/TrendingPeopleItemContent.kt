/*
 * Draws one row of the trending people list. It takes the card at the given index, starts loading
 * that person's compatible profile, and builds a CompatibleTasteCard from the card, the UI state
 * and the chat policy. Each callback is remembered in its own replace group and rebuilt only when
 * the view model or card instance changes, so recompositions hand the card the same lambdas.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.SocialPersonCard

import kotlinx.coroutines.CoroutineScope

/**
 * Invoke reads the items, state and policy only from these fields, so a row shows the values this
 * instance was built with.
 */
class TrendingPeopleItemContent(
    private val items: List<SocialPersonCard>,
    private val viewModel: PeopleDiscoveryViewModel,
    private val state: PeopleDiscoveryUiState,
    private val policy: ChatAccessPolicy,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty: Int
        // When the caller has not already recorded whether scope changed, the composer is asked: 4
        // marks it changed and 2 unchanged, merged with the caller's bits.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // The index uses the next bit pair in the same way, with 32 for changed and 16 for
        // unchanged.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips the body only when the masked bits equal 146 and the composer allows skipping. For
        // example, changed 0 with neither argument changed gives dirty 18, which does not match,
        // so the body runs.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // The index comes from the lazy list and must lie within items, or the lookup throws.
            val item: SocialPersonCard = items[index]
            composer.startReplaceGroup(-932493887)
            val userUid = item.userUid

            // Remembered per view model and card, like the other callbacks below
            composer.startReplaceGroup(-2108290230)
            val loadChanged = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var loadProfile = composer.rememberedValue()
            // Rebuilds the load lambda when the view model or card instance differs from last
            // time, or on first composition when the slot is empty.
            if (loadChanged || loadProfile === Composer.Empty) {
                val effect: suspend CoroutineScope.() -> Unit = { viewModel.loadCompatibleProfile(item.userUid) }
                loadProfile = effect
                composer.updateRememberedValue(loadProfile)
            }
            @Suppress("UNCHECKED_CAST")
            val loadEffect = loadProfile as suspend CoroutineScope.() -> Unit
            composer.endReplaceGroup()
            // The effect restarts when userUid or the remembered lambda changes, so a user's
            // profile is requested once while both stay the same.
            LaunchedEffect(userUid, loadEffect, composer, 0)

            val person = CompatiblePerson(
                item.userUid, item.displayName, item.avatarUrl,
                username = item.username
            )
            // Lookup by user id; a null result reaches the card as no profile.
            val profile = state.compatibleProfiles.get(item.userUid) as CanonicalSocialProfile?

            val canChat = policy.canUseChat && policy.chatGloballyEnabled
            // Chat needs both policy flags. A user counts as pending when already followed or
            // while a chat request for them is busy; for example, a followed user with no busy
            // request is still pending.
            val isPending =
                state.followingUserUids.contains(item.userUid) || state.chatRequestBusyUsers
                    .contains(item.userUid)

            // Uses the same remember pattern as the load effect; each callback captures
            // item.userUid when it is built.
            composer.startReplaceGroup(-2108275642)
            val openChanged = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var openProfile = composer.rememberedValue()
            if (openChanged || openProfile === Composer.Empty) {
                val action: () -> Unit = { viewModel.openSocialProfile(item.userUid) }
                openProfile = action
                composer.updateRememberedValue(openProfile)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpenProfile = openProfile as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-2108274071)
            val followChanged = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var toggleFollow = composer.rememberedValue()
            if (followChanged || toggleFollow === Composer.Empty) {
                val action: () -> Unit = { viewModel.toggleActivityFollow(item.userUid) }
                toggleFollow = action
                composer.updateRememberedValue(toggleFollow)
            }
            @Suppress("UNCHECKED_CAST")
            val onToggleFollow = toggleFollow as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(-2108271890)
            val requestChanged = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var chatRequest = composer.rememberedValue()
            if (requestChanged || chatRequest === Composer.Empty) {
                val action: () -> Unit = { viewModel.sendCompatibleChatRequest(item.userUid) }
                chatRequest = action
                composer.updateRememberedValue(chatRequest)
            }
            @Suppress("UNCHECKED_CAST")
            val onChatRequest = chatRequest as () -> Unit
            composer.endReplaceGroup()

            CompatibleTasteCard(
                person,
                profile,
                canChat,
                isPending,
                onOpenProfile,
                onToggleFollow,
                onChatRequest,
                composer, 0
            )

            // Retry button for profiles that failed to load
            composer.startReplaceGroup(-2108269567)
            // The enclosing group is opened whether or not the retry button shows, which keeps the
            // slot layout the same in both cases.
            val shouldShowRetry =
                state.compatibleProfileErrors.contains(item.userUid)
            if (shouldShowRetry) {
                composer.startReplaceGroup(-2108267312)
                val retryChanged = composer.changedInstance(viewModel) or composer.changedInstance(item)
                var retry = composer.rememberedValue()
                if (retryChanged || retry === Composer.Empty) {
                    // Retry passes true as the second argument, unlike the load that starts when
                    // the row first appears.
                    val action: () -> Unit = { viewModel.loadCompatibleProfile(item.userUid, true) }
                    retry = action
                    composer.updateRememberedValue(retry)
                }
                @Suppress("UNCHECKED_CAST")
                val onRetry = retry as () -> Unit
                composer.endReplaceGroup()
                TextButton(
                    onRetry,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    `ComposableSingletons$CompatibleTastesPaneKt`.`lambda-5`,
                    composer, 805306368, 510
                )
            }
            // Closes the retry wrapper group, then the group opened after reading the item; these
            // ends must match their starts.
            composer.endReplaceGroup()
            composer.endReplaceGroup()
            // Ends the trace section only if tracing is in progress, pairing with the start above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
