/*
 * Shows a modal bottom sheet where the user edits a working copy of the current PeopleFilters and
 * returns the result through callbacks. Every toggle and genre chip replaces the local draft with
 * a copied PeopleFilters, so the caller's value stays untouched until a button is pressed. The
 * apply button passes the draft to onApply. The reset button passes a default PeopleFilters
 * instead. Both buttons then call onDismiss. FilterToggle draws each boolean row as a stateless
 * icon, label and switch that read from the draft and write back to it.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.FiberManualRecord
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.MeetingRoom
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.PeopleDiscoveryMode
import com.example.streamingapp.domain.model.social.PeopleFilterOptions
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.SelectionFilter
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Bottom sheet for filtering the people list.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun PeopleFilterSheet(
    filters: PeopleFilters,
    options: PeopleFilterOptions,
    onApply: (PeopleFilters) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remember draft filters while the sheet is open — only commit on "apply".
    var draft by remember { mutableStateOf(filters) }
    // Colors come from the LocalMovieBoxColors composition local: surface fills the sheet and
    // socialAccent tints the icons.
    val colors = LocalMovieBoxColors.current

    // Swiping the sheet away or tapping outside calls only onDismiss, never onApply, so any edits
    // in the draft are dropped.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = colors.surface,
    ) {
        // The vertical scroll keeps the buttons at the bottom reachable when the genre chips wrap
        // into many rows on a short screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Tune,
                    contentDescription = null,
                    tint = colors.socialAccent,
                )
                Text(
                    text = "فیلتر کشف افراد",
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Text(
                text =
                    "فقط افراد ترند و فعالیت کاربران دنبال‌نشده فیلتر می‌شوند. " +
                        "پیشنهاد هم‌سلیقه‌های DNA ثابت می‌ماند.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // ── Toggles ──
            CinematicCard {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The switch shows as on only when the mode is Trending. Turning it off always
                    // writes All, so any other PeopleDiscoveryMode the draft held before is not
                    // restored.
                    FilterToggle(
                        label = "فقط ترندها",
                        icon = Icons.Outlined.LocalFireDepartment,
                        checked = draft.mode == PeopleDiscoveryMode.Trending,
                        onCheckedChange = {
                            draft = draft.copy(
                                mode = if (it) PeopleDiscoveryMode.Trending
                                else PeopleDiscoveryMode.All,
                            )
                        },
                    )
                    // Each of these boolean toggles copies the draft with one field changed, which
                    // triggers recomposition so the switch redraws from the new draft.
                    FilterToggle(
                        label = "فقط آنلاین‌ها",
                        icon = Icons.Outlined.FiberManualRecord,
                        checked = draft.onlyOnline,
                        onCheckedChange = { draft = draft.copy(onlyOnline = it) },
                    )
                    FilterToggle(
                        label = "فقط کسانی که وارد اتاق شده‌اند",
                        icon = Icons.Outlined.MeetingRoom,
                        checked = draft.onlyInRoom,
                        onCheckedChange = { draft = draft.copy(onlyInRoom = it) },
                    )
                    FilterToggle(
                        label = "فقط افراد محبوب (رفتارمحور)",
                        icon = Icons.Outlined.Bolt,
                        checked = draft.onlyPopular,
                        onCheckedChange = { draft = draft.copy(onlyPopular = it) },
                    )
                    // The switch shows as on only for OnlySelected, and turning it off always
                    // writes Off. Any other SelectionFilter value therefore shows as off, and it
                    // is replaced once the switch is flipped.
                    FilterToggle(
                        label = "فقط کسانی که انتخاب‌شان کرده‌ام",
                        icon = Icons.Outlined.Person,
                        checked = draft.selectionFilter ==
                            SelectionFilter.OnlySelected,
                        onCheckedChange = { checked ->
                            draft = draft.copy(
                                selectionFilter = if (checked) {
                                    SelectionFilter.OnlySelected
                                } else {
                                    SelectionFilter.Off
                                },
                            )
                        },
                    )
                }
            }

            // Genres
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(imageVector = Icons.Outlined.Movie, contentDescription = null)
                Text(text = "ژانر مشترک", style = MaterialTheme.typography.titleMedium)
            }
            Text(
                text = "بر اساس ژانر فیلم و سریال‌های نمایندهٔ سلیقه",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // FlowRow wraps the chips onto further lines as needed instead of clipping them in one
            // row.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only genres listed in options get a chip. Genres already in the draft but
                // missing from that list stay in the draft unchanged and are passed on by apply.
                options.availableGenres.forEach { genre ->
                    val selected = genre in draft.genres
                    // A tap removes the genre if it is selected and adds it otherwise. For
                    // example, with draft genres Drama, tapping Drama leaves none, while tapping
                    // Comedy gives Drama and Comedy. Because adding only happens when the genre is
                    // absent, a tap never duplicates it.
                    FilterChip(
                        selected = selected,
                        onClick = {
                            val next = if (selected) draft.genres - genre else draft.genres + genre
                            draft = draft.copy(genres = next)
                        },
                        label = { Text(genre) },
                        leadingIcon = if (selected) {
                            { Icon(Icons.Outlined.CheckCircle, contentDescription = null) }
                        } else {
                            null
                        },
                    )
                }
            }

            // onApply receives the draft before onDismiss runs, so the caller stores the new
            // filters before the sheet is removed.
            CinematicButton(
                text = "اعمال فیلترها",
                onClick = { onApply(draft); onDismiss() },
                modifier = Modifier.fillMaxWidth(),
            )
            // Reset ignores both the draft and the incoming filters and applies whatever defaults
            // the PeopleFilters constructor gives, then closes the sheet.
            TextButton(
                onClick = { onApply(PeopleFilters()); onDismiss() },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "بازنشانی فیلترها")
            }
        }
    }
}

/**
 * FilterToggle holds no state of its own. The caller supplies checked, and the switch reports the
 * new value through onCheckedChange, which the sheet uses to copy its draft.
 */
@Composable
private fun FilterToggle(
    label: String,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val colors = LocalMovieBoxColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.socialAccent,
        )
        // weight(1f) lets the label take all width left after the icon and switch. This keeps the
        // switch at the row's end, and long labels wrap instead of pushing the switch off screen.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Only the switch reacts to taps; the row, icon and label are not clickable.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
