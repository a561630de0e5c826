/*
 * Builds the profile screen's grid of action tiles and lays it out three across. Most tiles
 * forward a caller-supplied callback. The logout and delete tiles only write a key into the shared
 * dialog state, so whoever reads that state decides which confirmation to show. The list is
 * rebuilt on each composition, so a change in postsReelsEnabled swaps the fourth tile in place.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProfileNavigation(
    postsReelsEnabled: Boolean,
    onChangePassword: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onMyPlaylists: () -> Unit,
    onDownloads: () -> Unit,
    onSocialProfile: () -> Unit,
    onSavedPosts: () -> Unit,
    onBroadcasts: () -> Unit,
    onEditProfile: () -> Unit,
    dialog: MutableState<String?>,
) {
    // The list always holds eight tiles in a fixed order, and only the fourth depends on the flag.
    // Reordering entries moves cards between rows.
    val tiles = listOf(
        ProfileTile("پروفایل اجتماعی", "دوستان، گفتگوها و دنبال‌کردن", ProfileGlyph.PEOPLE, onSocialProfile),
        ProfileTile("پلی‌لیست‌های من", "مجموعه‌های شخصی شما", ProfileGlyph.PLAYLIST, onMyPlaylists),
        ProfileTile("مدیریت دانلودها", "صف، زمان‌بندی و تاریخچه", ProfileGlyph.DOWNLOAD, onDownloads),
        // The fourth slot shows saved content when posts/reels are on, otherwise logout
        if (postsReelsEnabled) {
            ProfileTile("پست‌ها و ریلزهای ذخیره‌شده", "محتوای ذخیره‌شدهٔ شما", ProfileGlyph.POSTS, onSavedPosts)
        } else {
            // The string "logout" is a key read from dialog elsewhere. It must match what the
            // dialog owner checks for.
            ProfileTile("خروج از حساب", "خروج امن از حساب کاربری", ProfileGlyph.LOGOUT) { dialog.value = "logout" }
        },
        ProfileTile("تنظیمات حساب", "اطلاعات، امنیت و ورود", ProfileGlyph.SETTINGS, onEditProfile),
        ProfileTile("حذف حساب کاربری", "حذف دائمی حساب و داده‌ها", ProfileGlyph.DELETE) { dialog.value = "delete" },
        ProfileTile("حریم خصوصی", "سیاست و مدیریت داده‌ها", ProfileGlyph.PRIVACY, onPrivacyPolicy),
        ProfileTile("تغییر رمز عبور", "رمز فعلی و رمز جدید", ProfileGlyph.PASSWORD, onChangePassword),
        ProfileTile("اعلان‌ها", "اطلاع‌رسانی و فعالیت‌ها", ProfileGlyph.ALERTS, onBroadcasts),
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Tiles are laid out three per row
        for (row in tiles.chunked(3)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (tile in row) {
                    // Each card takes equal weight, so eight tiles give rows of 3, 3 and 2, and
                    // the last two cards split that row in halves rather than thirds.
                    ProfileActionCard(tile.title, tile.subtitle, tile.icon, tile.action, Modifier.weight(1f))
                }
            }
        }
    }
}
