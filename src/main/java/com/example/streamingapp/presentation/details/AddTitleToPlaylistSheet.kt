/*
 * Shows a modal bottom sheet where the user picks one playlist from a horizontal row, may type a
 * note, and then adds the title to it or updates its note, removes it, or asks for a new playlist.
 * Selection and note are kept in saveable state, but the saving flag is plain remembered state.
 * Adding passes the chosen id, the trimmed note and a completion callback to onAdd. The caller
 * must call that callback, because only it clears the saving flag and closes the sheet on success.
 * While saving is true, dismissal and every control are blocked.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.PlaylistAdd
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.Playlist

@Composable
fun AddTitleToPlaylistSheet(
    playlists: List<Playlist>,
    error: String?,
    onDismiss: () -> Unit,
    onCreate: () -> Unit,
    onAdd: (String, String?, (Boolean) -> Unit) -> Unit,
    onRemove: (String) -> Unit,
) {
    // Only the id is stored. The matching Playlist is looked up again on each recomposition, so if
    // playlists no longer holds that id, selected becomes null and the note field and add button
    // turn off.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // The note is reset whenever another playlist is selected.
    var note by rememberSaveable(selectedId) { mutableStateOf("") }
    // Because this is plain remember rather than rememberSaveable, it goes back to false whenever
    // the composition is recreated.
    var saving by remember { mutableStateOf(false) }
    val selected = playlists.firstOrNull { it.id == selectedId }
    ModalBottomSheet(
        onDismissRequest = { if (!saving) onDismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF11101D),
    ) {
        Column(
            Modifier.fillMaxWidth().imePadding().navigationBarsPadding().verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("افزودن به پلی‌لیست", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("یک پلی‌لیست را لمس کنید؛ نوشتن دربارهٔ عنوان اختیاری است.", style = MaterialTheme.typography.bodySmall)
            if (playlists.isEmpty()) Text("هنوز پلی‌لیستی ندارید؛ اولین پلی‌لیست را بسازید.")
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying each card by id keeps it tied to its playlist when the list changes
                // order. Compose's LazyRow rejects duplicate keys, so ids must be unique.
                items(playlists, key = { it.id }) { item ->
                    val isSelected = item.id == selectedId
                    Card(
                        modifier = Modifier.widthIn(min = 136.dp, max = 190.dp).testTag("playlist-choice"),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = .22f) else Color(0xFF202230),
                        ),
                        border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else BorderStroke(1.dp, Color(0x22FFFFFF)),
                    ) {
                        // Tapping a different card changes selectedId, and the keyed note state
                        // then starts again with an empty note.
                        TextButton(onClick = { selectedId = item.id }, enabled = !saving, modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                                Icon(if (isSelected) Icons.Rounded.CheckCircle else Icons.Rounded.PlaylistAdd, null, tint = MaterialTheme.colorScheme.primary)
                                Text(item.name, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                Text("${item.itemCount} عنوان", style = MaterialTheme.typography.bodySmall, maxLines = 1)
                                if (item.containsTitle) Text("✓ اکنون داخل پلی‌لیست", color = Color(0xFF8DF5CB), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
            OutlinedTextField(
                value = note,
                onValueChange = { note = it.take(5000) },
                modifier = Modifier.fillMaxWidth().testTag("playlist-item-note"),
                enabled = selected != null && !saving,
                label = { Text("یادداشت") },
                supportingText = {
                    Text(if (selected?.containsTitle == true) "ویرایش یادداشت" else "یادداشت اختیاری برای افزودن")
                },
                maxLines = 7,
                minLines = 3,
            )
            // The caller supplies the error text, which is shown as given. A null value shows
            // nothing.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = onCreate, enabled = !saving, modifier = Modifier.weight(1f)) {
                    Text("پلی‌لیست جدید")
                }
                Button(
                    onClick = {
                        val target = selected ?: return@Button
                        saving = true
                        onAdd(target.id, note.trim().takeIf(String::isNotEmpty)) { added ->
                            saving = false
                            // When the callback reports false, the sheet stays open with the same
                            // selection and note, so the user can try again.
                            if (added) onDismiss()
                        }
                    },
                    enabled = selected != null && !saving,
                    modifier = Modifier.weight(1f),
                ) { Text(if (saving) "در حال ذخیره…" else "افزودن / ویرایش") }
            }
            // The remove action appears only when the selected playlist already contains the
            // title.
            if (selected?.containsTitle == true) {
                // Unlike adding, removal does not wait for any result: onRemove is called and the
                // sheet closes straight away, without setting saving.
                TextButton(onClick = {
                    onRemove(selected.id)
                    onDismiss()
                }, enabled = !saving) { Text("حذف از این پلی‌لیست") }
            }
        }
    }
}
