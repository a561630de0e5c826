/*
 * Shows a right-to-left, paged list of editorial items for one playlist or category uid, driven by
 * an EditorialPlaylistListModel that holds the filters, the loaded page and the loading and error
 * flags. The main composable calls model.load when its keys change. Two snapshot observers on the
 * lazy list report which uids are visible and call loadNext near the end. Filter pills go through
 * select, which reloads through the model and scrolls back to the top. PlaylistListFiltersRow
 * builds the content, template and order pills, each sending a copied PlaylistListFilters up;
 * BrowserPill and BrowserIcon only style the buttons.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import com.example.streamingapp.presentation.components.SectionReloadButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.LocalMovies
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistBrowseOption
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Screen for one uid. The default onItem opens the item's canonicalPlaylistUid through onPlaylist
 * and does nothing when that uid is null. The optional content slot is drawn between the header
 * and the list body in every state.
 */
@Composable
fun EditorialPlaylistList(
    repository: EditorialRepository,
    uid: String,
    isCategory: Boolean,
    title: String,
    onBack: () -> Unit,
    onPlaylist: (String) -> Unit,
    onItem: (EditorialContent) -> Unit = { item ->
        item.canonicalPlaylistUid?.let(onPlaylist)
    },
    content: (@Composable () -> Unit)? = null,
) {
    // The key joins repository.identityKey, isCategory and uid, so each combination gets its own
    // model instance. Changing any of the three gives a fresh model instead of reusing another
    // list's page and filters.
    val model: EditorialPlaylistListModel = viewModel(
        key = "editorial-playlist-list:${repository.identityKey}:$isCategory:$uid",
    )
    // One list state serves the visibility observer, the paging observer, the LazyColumn and the
    // scroll reset in select.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // filtersOpened only ever moves from false to true in this code. The panel shows only when
    // both flags are true, and rememberSaveable keeps both across recreation.
    var filtersOpened by rememberSaveable { mutableStateOf(false) }
    // Starts true so the first tap on the filter button opens the panel already expanded.
    var filtersExpanded by rememberSaveable { mutableStateOf(true) }

    // Restarts whenever repository, uid or isCategory changes, so the model loads the page for the
    // current keys.
    LaunchedEffect(repository, uid, isCategory) {
        model.load(repository, uid, isCategory)
    }
    // Reports the uids of the visible items whose list key still matches the loaded page.
    LaunchedEffect(listState, model) {
        // The key check drops any visible slot whose index now points at a different item, as when
        // a new page has replaced the old one before layout catches up. Example: slot 0 has key
        // "a" but page item 0 has uid "b", so nothing is reported for that slot. collectLatest
        // cancels an unfinished onVisibleUids call when a newer list arrives.
        snapshotFlow {
            // Sorting by index keeps the reported uids in list order, whatever order the layout
            // gives the visible items.
            listState.layoutInfo.visibleItemsInfo
                .sortedBy { it.index }
                .mapNotNull { visibleItem ->
                    model.page.items
                        .getOrNull(visibleItem.index)
                        ?.uid
                        ?.takeIf { it == visibleItem.key }
                }
        }.collectLatest { visible -> visible.forEach(model::reveal) }
    }
    // rememberUpdatedState lets the long-lived paging effect read the latest value without
    // restarting. The value is false for an empty page, when hasMore is false, while loading, or
    // after an error, which stops loadNext from being asked again during a load or after a
    // failure.
    val nearEnd by rememberUpdatedState(
        model.page.items.isNotEmpty() &&
            model.page.hasMore &&
            !model.loading &&
            !model.error,
    )
    // Asks for the next page once the last visible item is within three items of the end.
    LaunchedEffect(listState, repository, uid, isCategory) {
        snapshotFlow {
            // Only indices below the page size count, so the trailing append-error row, whose
            // index equals the size, never counts as the last item.
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo
                .lastOrNull { it.index < model.page.items.size }
                ?.index
            // Example: with 20 items the threshold is 17, so a last visible index of 17 loads and
            // 16 does not. snapshotFlow emits only changed values, so loadNext fires when this
            // turns true and again only after it has gone false and back, for instance when
            // nearEnd drops during a load and returns.
            nearEnd && lastVisibleIndex != null && lastVisibleIndex >= model.page.items.size - 3
        }.collect { shouldLoad ->
            if (shouldLoad) {
                // The current keys are passed on each call so the model fetches the next page for
                // the same list the screen shows.
                model.load(repository, uid, isCategory, append = true)
            }
        }
    }

    // Applies new filters through the model, then scrolls to the first item in the composition
    // scope, so the reloaded list starts at the top instead of at the old offset.
    fun select(filters: PlaylistListFilters) {
        model.select(repository, uid, isCategory, filters)
        scope.launch {
            listState.scrollToItem(index = 0)
        }
    }

    // The whole screen is forced right-to-left, so start and end padding and the order of Row
    // children are mirrored. The auto-mirrored arrow on the back button flips with it.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        val filters = model.filters
        // Order options and the default order id come with the last loaded page, and are read on
        // every recomposition.
        val filterOptions = model.options
        val defaultOrderId = model.selectedOrder.orEmpty()

        Column(Modifier.fillMaxSize().background(Color(0xFF101010))) {
            val headerShape = RoundedCornerShape(
                bottomStart = 18.dp,
                bottomEnd = 18.dp,
            )
            // Clipping and the border use the same shape, so the outline follows the rounded
            // bottom corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(headerShape)
                    .background(Color(0xFF212121).copy(alpha = 0.94f))
                    .border(BorderStroke(1.dp, Color.White.copy(alpha = 0.10f)), headerShape),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(start = 6.dp, end = 8.dp, top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The first tap opens and expands the panel. Later taps only toggle
                    // filtersExpanded, so the panel collapses and reopens without resetting
                    // filtersOpened.
                    BrowserIcon(
                        icon = Icons.Outlined.Tune,
                        label = "فیلتر",
                        onClick = {
                            if (filtersOpened) {
                                filtersExpanded = !filtersExpanded
                            } else {
                                filtersOpened = true
                                filtersExpanded = true
                            }
                        },
                    )
                    // weight(1f) gives the title all the width left between the two buttons, cut
                    // to one line with an ellipsis.
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    BrowserIcon(
                        icon = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                        label = "بستن",
                        onClick = onBack,
                    )
                }

                // Enter and exit both take 300 ms and are anchored to the top, so the panel slides
                // down from under the title row and back up into it.
                AnimatedVisibility(
                    visible = filtersOpened && filtersExpanded,
                    enter = expandVertically(
                        animationSpec = tween(300),
                        expandFrom = Alignment.Top,
                    ) + fadeIn(animationSpec = tween(300)),
                    exit = shrinkVertically(
                        animationSpec = tween(300),
                        shrinkTowards = Alignment.Top,
                    ) + fadeOut(animationSpec = tween(300)),
                ) {
                    Column {
                        PlaylistListFiltersRow(
                            filters = filters,
                            options = filterOptions,
                            defaultOrder = defaultOrderId,
                            onSelect = { select(it) },
                        )
                        HorizontalDivider(thickness = 1.dp, color = Color.White.copy(alpha = 0.10f))
                    }
                }
            }

            // Invoked before the state switch, so it is shown while loading, on error and when
            // empty, as well as with the list.
            content?.invoke()

            // Read once so the state switch and the append-error row agree within one composition.
            val latestError = model.error
            when {
                // Branch order matters: loading and error only take over the screen while the page
                // is empty. Once items exist, the list stays visible and a failure shows as the
                // row at its end.
                model.loading && model.page.items.isEmpty() -> Loading()
                // The full-screen retry passes true as load's fourth argument, while the append
                // row passes false.
                latestError && model.page.items.isEmpty() -> RetryError { model.load(repository, uid, isCategory, true) }
                // Reached only when there are no items, no load running and no error.
                model.page.items.isEmpty() -> Empty()
                else -> {
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(start = 10.dp, top = 8.dp, end = 6.dp, bottom = 18.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Items are keyed by uid, which the visibility check compares against, and
                        // uids must be unique within the page because LazyColumn rejects duplicate
                        // keys.
                        items(model.page.items, key = EditorialContent::uid) { item ->
                            EditorialPlaylistListCard(item, 120.dp, model.isRevealed(item.uid), onPlaylist, onItem)
                        }
                        // This row sits at index items.size, past every page item, so the paging
                        // observer's index filter ignores it.
                        if (latestError) {
                            item(key = "append-error") {
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 10.dp, vertical = 8.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(Color(0xFF2A1111))
                                        .border(
                                            BorderStroke(1.dp, Color(0xFFFF6B6B).copy(alpha = 0.38f)),
                                            RoundedCornerShape(8.dp),
                                        )
                                        .clickable {
                                            // Tapping the failure row calls load again with false,
                                            // with the current items still shown above it.
                                            model.load(repository, uid, isCategory, false)
                                        }
                                        .padding(horizontal = 12.dp, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(
                                        Icons.Outlined.Refresh,
                                        contentDescription = null,
                                        tint = Color(0xFFFFB4B4),
                                        modifier = Modifier.size(18.dp),
                                    )
                                    Text(
                                        text = "بارگذاری ادامه فهرست ناموفق بود",
                                        color = Color(0xFFFFD7D7),
                                        fontSize = 12.sp,
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(start = 8.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Small header button: a 38 dp touch target around a 32 dp rounded tile with an 18 dp icon. The
 * label serves only as the icon's content description.
 */
@Composable
private fun BrowserIcon(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(38.dp),
    ) {
        Box(
            Modifier
                .size(32.dp)
                .background(Color(0xFF151829), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = Color(0xFFD9C9FF),
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/**
 * Turns the current filters into pills. Each choice sends a copy of the filters with one field
 * changed, so the other selections carry over.
 */
@Composable
private fun PlaylistListFiltersRow(
    filters: PlaylistListFilters,
    options: List<PlaylistBrowseOption>,
    defaultOrder: String,
    onSelect: (PlaylistListFilters) -> Unit,
) {
    // Dropdown open flags use plain remember, so an open menu starts closed again after
    // recreation.
    var templatesOpen by remember { mutableStateOf(false) }
    var ordersOpen by remember { mutableStateOf(false) }
    // The order label falls back in steps: filters.order, then defaultOrder, then the first
    // option's label. Example: order null and a default id missing from the options gives the
    // first option's label. It is null only when options is empty.
    val orderLabel = options
        .firstOrNull { it.id == (filters.order ?: defaultOrder) }
        ?.label ?: options.firstOrNull()?.label
    // Horizontal scrolling lets the pills run wider than the screen without being squeezed.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content pills compare against the fixed values "all", "movie" and "series". Any
        // other content value leaves none of them highlighted.
        BrowserPill(
            label = "همه",
            selected = filters.content == "all",
            expandable = false,
            onClick = { onSelect(filters.copy(content = "all")) },
        )
        BrowserPill(
            label = "فیلم",
            selected = filters.content == "movie",
            expandable = false,
            icon = Icons.Outlined.LocalMovies,
            onClick = { onSelect(filters.copy(content = "movie")) },
        )
        BrowserPill(
            label = "سریال",
            selected = filters.content == "series",
            expandable = false,
            icon = Icons.Outlined.LiveTv,
            onClick = { onSelect(filters.copy(content = "series")) },
        )
        // The Box anchors the dropdown to its pill so the menu opens at the pill's position.
        Box {
            BrowserPill(
                label = filters.template?.let { playlistListDesign(it).label } ?: "براساس قالب",
                selected = filters.template != null,
                expandable = true,
                icon = Icons.Outlined.Layers,
                onClick = { templatesOpen = true },
            )
            DropdownMenu(
                expanded = templatesOpen,
                onDismissRequest = { templatesOpen = false },
            ) {
                // The first menu entry clears the template to null, which brings back the pill's
                // default label and unselected look.
                DropdownMenuItem(
                    text = { Text("همه") },
                    onClick = {
                        templatesOpen = false
                        onSelect(filters.copy(template = null))
                    },
                )
                // One entry per PlaylistListDesign value, each choosing that design's key. Every
                // entry closes the menu before calling onSelect.
                PlaylistListDesign.entries.forEach { design ->
                    DropdownMenuItem(
                        text = { Text(design.label) },
                        onClick = {
                            templatesOpen = false
                            onSelect(filters.copy(template = design.key))
                        },
                    )
                }
            }
        }
        // With no order options the order pill and its menu are left out entirely.
        if (orderLabel != null) {
            Box {
                // Passes selected as false, so the order pill is never highlighted, even when a
                // non-default order is chosen.
                BrowserPill(
                    label = orderLabel,
                    selected = false,
                    expandable = true,
                    onClick = { ordersOpen = true },
                )
                DropdownMenu(
                    expanded = ordersOpen,
                    onDismissRequest = { ordersOpen = false },
                ) {
                    // Lists every option in the given order, and picking one stores its id as
                    // filters.order.
                    options.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option.label) },
                            onClick = {
                                ordersOpen = false
                                onSelect(filters.copy(order = option.id))
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Rounded pill whose fill and border colours change with selected. It has an optional leading icon
 * and a trailing chevron when expandable.
 */
@Composable
private fun BrowserPill(
    label: String,
    selected: Boolean,
    expandable: Boolean,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    // Clip comes before background and border so both follow the rounded shape. clickable comes
    // before height and padding, so the tap area covers the whole 29 dp pill, padding included.
    Row(
        Modifier
            .clip(shape)
            .background(Color(if (selected) 0xFF41206D else 0xFF111525))
            .border(
                width = 1.dp,
                color = Color(if (selected) 0xFFB982FF else 0xFF373B50),
                shape = shape,
            )
            .clickable(onClick = onClick)
            .height(29.dp)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                tint = Color(0xFFD9C9FF),
                modifier = Modifier.size(13.dp),
            )
        }
        Text(
            label,
            color = Color.White,
            fontSize = 10.sp,
            maxLines = 1,
        )
        if (expandable) {
            Icon(
                Icons.Outlined.ExpandMore,
                contentDescription = null,
                tint = Color(0xFFD9C9FF),
                modifier = Modifier.size(13.dp),
            )
        }
    }
}

/** The whole-screen state while the first page loads. */
@Composable
private fun Loading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The whole-screen state after the first page failed; the button asks for it again. */
@Composable
private fun RetryError(onRetry: () -> Unit) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("بارگذاری فهرست ناموفق بود", color = Color(0xFFFFD7D7), fontSize = 13.sp)
        SectionReloadButton(onClick = onRetry)
    }
}

/** The whole-screen state when the list holds nothing under the current filters. */
@Composable
private fun Empty() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("موردی برای نمایش نیست", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
    }
}
