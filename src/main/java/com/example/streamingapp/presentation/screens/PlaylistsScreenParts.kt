/*
 * The pieces PlaylistsScreen lays out: the signed-out notice, the create action, one row per
 * playlist with its menu button, the empty and error rows, and the labels and icons of the row
 * menu and the delete dialog.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Playlist

/**
 * Fills the available space and centres the sign-in notice, with 24dp padding around it.
 */
@Composable
internal fun PlaylistsLoggedOutContent() {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text("برای ساختن و دیدن پلی‌لیست‌ها وارد حساب شوید.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun PlaylistsActions(onCreate: () -> Unit) {
    // The title takes all the width left by the button through weight(1f), which pins the create
    // button to the row's end.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("پلی‌لیست‌های من", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Button(onClick = onCreate) {
            // The icon has no content description because the button's own text already labels it.
            Icon(Icons.Outlined.Add, null)
            Text("پلی‌لیست تازه")
        }
    }
}

@Composable
internal fun PlaylistsRowContent(playlist: Playlist, onOpen: (String) -> Unit, onOpenMenu: (String) -> Unit) {
    // A tap on the card opens the playlist by id. The inner IconButton handles its own taps, so
    // opening the menu does not also call onOpen.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { onOpen(playlist.id) }) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(playlist.name, fontWeight = FontWeight.Bold)
                // Only the exact string "PUBLIC" shows the public label. Any other visibility
                // value, including a differently cased one, shows the private label.
                Text(
                    "${playlist.itemCount} عنوان • ${if (playlist.visibility == "PUBLIC") "عمومی" else "خصوصی"}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // This icon-only button carries a content description, since it has no visible text.
            IconButton(onClick = { onOpenMenu(playlist.id) }) { Icon(Icons.Outlined.MoreVert, "مدیریت پلی‌لیست") }
        }
    }
}

@Composable
internal fun PlaylistsEmptyState() {
    // Full width with 24dp padding, so it can stand as a single list item in place of the rows.
    Text(
        "هنوز پلی‌لیستی نساخته‌اید.",
        Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun PlaylistsErrorItem(error: String) {
    // Only horizontal padding is applied, so the error sits inline with the 16dp inset of the
    // other rows.
    Text(error, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error)
}

/**
 * Each of these is a single composable call, so the screen can pass it as a slot for a menu item
 * or a dialog.
 */
@Composable internal fun PlaylistMenuEditLabel() = Text("ویرایش پلی‌لیست")
@Composable internal fun PlaylistMenuEditIcon() = Icon(Icons.Outlined.Edit, null)
@Composable internal fun PlaylistMenuWriteLabel() = Text("نوشتن یادداشت سازنده")
@Composable internal fun PlaylistMenuWriteIcon() = Icon(Icons.Outlined.EditNote, null)
/**
 * The delete label and icon both use the error colour; the edit and write icons keep the default
 * tint.
 */
@Composable internal fun PlaylistMenuDeleteLabel() = Text("حذف پلی‌لیست", color = MaterialTheme.colorScheme.error)
@Composable internal fun PlaylistMenuDeleteIcon() = Icon(Icons.Outlined.Delete, null, tint = MaterialTheme.colorScheme.error)
/**
 * Title and body text for the delete confirmation dialog.
 */
@Composable internal fun DeleteDialogTitle() = Text("حذف پلی‌لیست")
@Composable internal fun DeleteDialogText() = Text("این پلی‌لیست و همهٔ عنوان‌هایش حذف می‌شود. مطمئن هستید؟")
/**
 * The confirm label is tinted with the error colour like the menu's delete entry, while
 * CancelLabel uses default text styling.
 */
@Composable internal fun DeleteConfirmLabel() = Text("حذف", color = MaterialTheme.colorScheme.error)
@Composable internal fun CancelLabel() = Text("انصراف")
