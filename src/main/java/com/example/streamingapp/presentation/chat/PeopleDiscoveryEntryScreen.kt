/*
 * The chat hub's people mode: people discovery inside the hub's padding and width. A section the
 * hub asks for is selected once and then reported consumed; a new refresh signal reloads what is
 * shown. Profiles open through the hub's callback when it gives one, otherwise in discovery's own
 * profile dialog. Also the discovery layout the hub computes from the window size: compact phones
 * use the whole width, wider windows keep discovery to a readable column.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryBody
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel

/** How wide people discovery may grow, and whether it is laid out for a compact phone. */
data class PeopleDiscoveryLayout(val compact: Boolean, val maxContentWidthDp: Int)

@Composable
fun rememberAdaptivePeopleDiscoveryLayout(
    windowSizeClass: WindowSizeClass,
    phoneScreenWidthDp: Int,
    phoneScreenHeightDp: Int,
): PeopleDiscoveryLayout = remember(windowSizeClass, phoneScreenWidthDp, phoneScreenHeightDp) {
    val compact = windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.COMPACT
    PeopleDiscoveryLayout(compact = compact, maxContentWidthDp = if (compact) phoneScreenWidthDp else 720)
}

@Composable
internal fun PeopleDiscoveryEntryScreen(
    harmonized: Boolean,
    requestedSection: DiscoverySection?,
    onSectionRequestConsumed: () -> Unit,
    onOpenProfileSetup: () -> Unit,
    onOpenCollection: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    onOpenUserProfile: ((String) -> Unit)?,
    viewModel: PeopleDiscoveryViewModel,
    onOpenChat: (String) -> Unit,
    editorialRepository: EditorialRepository?,
    refreshSignal: Int,
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    visualMetrics: ChatVisualMetrics,
    discoveryLayout: PeopleDiscoveryLayout,
) {
    LaunchedEffect(requestedSection) {
        if (requestedSection != null) {
            viewModel.selectSection(requestedSection)
            onSectionRequestConsumed()
        }
    }
    LaunchedEffect(refreshSignal) {
        if (refreshSignal > 0) viewModel.refreshVisibleContent()
    }
    Box(modifier, contentAlignment = Alignment.TopCenter) {
        if (isVisible) {
            PeopleDiscoveryBody(
                viewModel = viewModel,
                openProfile = onOpenUserProfile ?: viewModel::openSocialProfile,
                onOpenPlaylist = onOpenCollection,
                onOpenTitle = onOpenTitle,
                onOpenChat = onOpenChat,
                onOpenPairedWatch = { onOpenChat(it.directChatPublicUid) },
                onOpenSettings = onOpenProfileSetup,
                editorialRepository = editorialRepository,
                connectionRecoveryRevision = refreshSignal,
                showNearbyTastes = true,
                modifier = Modifier
                    .widthIn(max = discoveryLayout.maxContentWidthDp.dp)
                    .fillMaxWidth()
                    .padding(horizontal = if (harmonized) visualMetrics.horizontalPaddingDp.dp else 0.dp),
            )
        }
    }
}
