/*
 * Renders one row of the discovery content list. Given the lazy list's scope and index, it picks
 * the item and looks up its interaction state and hidden status in DiscoveryUiState. It then
 * builds seven click handlers that tie the item to the view model or to the screen callbacks. Each
 * handler is stored in the composition and reused across recompositions until one of its inputs
 * changes. The item, its state and all the handlers then go to DiscoveryTitleCard.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlin.jvm.internal.Lambda

/*
 * Content row renderer with per-item callback wiring.
 */
class DiscoveryItemsRowItem(
    private val items: List<DiscoveryItem>,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (String) -> Unit,
    private val onWhy: (String) -> Unit,
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Records a source marker for Compose tooling; it has no effect on what is drawn.
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // The scope bits are probed only when the caller left them zero; 0x4 marks the scope
        // changed and 0x2 unchanged, and the index check below uses 0x20 and 0x10 the same way.
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The row is skipped only when the masked flags equal 0x92 and the composer allows
        // skipping. That means scope and index are both marked unchanged, the caller's 0x80 bit is
        // set and 0x1 is clear; in every other case the row is recomposed.
        if (((dirty and 0x93) == 0x92) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // index must lie within items, since items[index] throws otherwise.
            val item = items[index]
            // Opens the group for the row body; it is closed after DiscoveryTitleCard, and the two
            // calls must stay balanced on every path.
            composer.startReplaceGroup(1189240021)
            val analysisTitleUid = item.content.analysisTitleUid
            // A title with no recorded interaction gets a fresh default DiscoveryInteractionState
            // instead of null.
            val interaction = state.interactions[analysisTitleUid] ?: DiscoveryInteractionState()
            // A title is shown unless its analysisTitleUid is in hiddenAnalysisTitleUids.
            val visible = analysisTitleUid !in state.hiddenAnalysisTitleUids
            // Each handler is remembered and rebuilt only when its inputs change.
            composer.startReplaceGroup(869655035)
            // The non-short-circuit or makes every check run, because each check reads its own
            // slot and skipping one would shift the slots read after it. changedInstance compares
            // by identity, while changed compares by equality.
            val openInvalid = composer.changedInstance(viewModel) or
                composer.changedInstance(item) or
                composer.changed(onOpenContent)
            var openValue = composer.rememberedValue()
            // On first composition the slot holds Composer.Empty, so a handler is built even when
            // no input is reported changed.
            if (openInvalid || openValue == Composer.Empty) {
                openValue = DiscoveryItemOpenContentAction(viewModel, item, onOpenContent)
                composer.updateRememberedValue(openValue)
            }
            val onClick = (openValue as Function0<Unit>)
            composer.endReplaceGroup()
            composer.startReplaceGroup(869661133)
            // The like, save, playlist, delete and see-more handlers capture only viewModel and
            // item, so only those two inputs rebuild them.
            val likeInvalid = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var likeValue = composer.rememberedValue()
            if (likeInvalid || likeValue == Composer.Empty) {
                likeValue = DiscoveryItemAction2(viewModel, item)
                composer.updateRememberedValue(likeValue)
            }
            val onToggleLike = (likeValue as Function0<Unit>)
            composer.endReplaceGroup()
            composer.startReplaceGroup(869662928)
            val saveInvalid = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var saveValue = composer.rememberedValue()
            if (saveInvalid || saveValue == Composer.Empty) {
                saveValue = DiscoveryItemAction3(viewModel, item)
                composer.updateRememberedValue(saveValue)
            }
            val onToggleSave = (saveValue as Function0<Unit>)
            composer.endReplaceGroup()
            composer.startReplaceGroup(869664717)
            val playlistInvalid = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var playlistValue = composer.rememberedValue()
            if (playlistInvalid || playlistValue == Composer.Empty) {
                playlistValue = DiscoveryItemAction4(viewModel, item)
                composer.updateRememberedValue(playlistValue)
            }
            val onAddToPlaylist = (playlistValue as Function0<Unit>)
            composer.endReplaceGroup()
            composer.startReplaceGroup(869666413)
            val deleteInvalid = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var deleteValue = composer.rememberedValue()
            if (deleteInvalid || deleteValue == Composer.Empty) {
                deleteValue = DiscoveryItemAction5(viewModel, item)
                composer.updateRememberedValue(deleteValue)
            }
            val onDelete = (deleteValue as Function0<Unit>)
            composer.endReplaceGroup()
            composer.startReplaceGroup(869668066)
            // The why handler depends on onWhy and item rather than viewModel, so a new view model
            // instance keeps the same handler.
            val whyInvalid = composer.changed(onWhy) or composer.changedInstance(item)
            var whyValue = composer.rememberedValue()
            if (whyInvalid || whyValue == Composer.Empty) {
                whyValue = DiscoveryItemWhyAction(onWhy, item)
                composer.updateRememberedValue(whyValue)
            }
            val onWhyClick = (whyValue as Function0<Unit>)
            composer.endReplaceGroup()
            composer.startReplaceGroup(869669623)
            val seeMoreInvalid = composer.changedInstance(viewModel) or composer.changedInstance(item)
            var seeMoreValue = composer.rememberedValue()
            if (seeMoreInvalid || seeMoreValue == Composer.Empty) {
                seeMoreValue = DiscoveryItemAction7(viewModel, item)
                composer.updateRememberedValue(seeMoreValue)
            }
            val onSeeMore = (seeMoreValue as Function0<Unit>)
            composer.endReplaceGroup()
            // Besides the item, its resolved interaction and visibility, and the seven remembered
            // handlers, the card gets fixed values for its remaining arguments.
            DiscoveryTitleCard(
                item,
                interaction,
                visible,
                onClick,
                onToggleLike,
                onToggleSave,
                onAddToPlaylist,
                onDelete,
                onWhyClick,
                onSeeMore,
                null,
                false,
                composer,
                0,
                0,
                0xc00
            )
            // Closes the row group opened before the item was read.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
