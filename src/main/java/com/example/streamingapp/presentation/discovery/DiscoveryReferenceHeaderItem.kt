/*
 * Composes the header entry of the discovery list. DiscoveryReferenceHeader gets the current
 * content tab, the playlist, menu, profile and notification callbacks, and the avatar URL. It also
 * gets a composable slot that draws DiscoverMoodHeader. contentTab and moodSheetOpen are
 * MutableState values shared with the screen. Reading contentTab during composition makes a tab
 * change recompose the header, and the mood slot writes moodSheetOpen to open the sheet, while
 * clearing moods goes to the view model's clearMood.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.reflect.KFunction0

/*
 * Header item with the reference header and its mood controls.
 */
internal class DiscoveryReferenceHeaderItem(
    private val onPlaylists: () -> Unit,
    private val onMenu: () -> Unit,
    private val onHeaderProfile: () -> Unit,
    private val headerAvatarUrl: String,
    private val onNotifications: () -> Unit,
    private val hasUnreadNotifications: Boolean,
    private val contentTab: MutableState<DiscoveryContentTab>,
    private val uiState: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val moodSheetOpen: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips when the masked bits equal 0x10 and the composer can skip; the captured fields are
        // not checked here.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1032438043,
                    changed,
                    -1,
                    "com.example.streamingapp.presentation.discovery.DiscoveryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiscoveryScreen.kt:274)",
                )
            }
            // contentTab.value is read here and again inside the slot, so both the header and the
            // mood controls follow the selected tab.
            DiscoveryReferenceHeader(
                contentTab.value,
                onPlaylists,
                onMenu,
                onHeaderProfile,
                headerAvatarUrl,
                onNotifications,
                hasUnreadNotifications,
                rememberComposableLambda(
                    814115113,
                    true,
                    { innerComposer: Composer, innerChanged: Int ->
                        if ((innerChanged and 0x3) == 0x2 && innerComposer.skipping) {
                            innerComposer.skipToGroupEnd()
                        } else {
                            if (isTraceInProgress()) {
                                traceEventStart(
                                    814115113,
                                    innerChanged,
                                    -1,
                                    "com.example.streamingapp.presentation.discovery.DiscoveryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiscoveryScreen.kt:275)",
                                )
                            }
                            // The count is the size of uiState.moodDimensions; with three
                            // dimensions, DiscoverMoodHeader receives 3.
                            val moodCount = uiState.moodDimensions.size
                            // Opening the mood sheet is remembered once for the composition.
                            innerComposer.startReplaceGroup(-1374579399)
                            // This slot has no keys, so the lambda from the first composition is
                            // reused while the group lives. It only sets moodSheetOpen to true and
                            // never closes the sheet.
                            var openValue = innerComposer.rememberedValue()
                            if (openValue == Composer.Empty) {
                                openValue = { moodSheetOpen.value = true }
                                innerComposer.updateRememberedValue(openValue)
                            }
                            val onOpen = openValue as () -> Unit
                            innerComposer.endReplaceGroup()
                            val model = viewModel
                            innerComposer.startReplaceGroup(-1374578251)
                            // The clear handler is a bound reference to clearMood and is rebuilt
                            // only when a different view model instance arrives.
                            val clearInvalid = innerComposer.changedInstance(model)
                            var clearValue = innerComposer.rememberedValue()
                            if (clearInvalid || clearValue == Composer.Empty) {
                                clearValue = model::clearMood
                                innerComposer.updateRememberedValue(clearValue)
                            }
                            val onClear = clearValue as KFunction0<Unit>
                            innerComposer.endReplaceGroup()
                            // The fourth argument is true for every tab other than ALL and false
                            // for ALL.
                            DiscoverMoodHeader(
                                moodCount,
                                onOpen,
                                onClear,
                                contentTab.value != DiscoveryContentTab.ALL,
                                innerComposer,
                                48,
                                0,
                            )
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        }
                    },
                    composer,
                    54,
                ),
                composer,
                0xc00000,
                0,
            )
            // Ends the outer trace only when one is running, which matches the start at the top.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
