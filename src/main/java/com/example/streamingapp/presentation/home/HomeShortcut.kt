/*
 * Fixed home-screen shortcuts, each pairing a display title with a drawable resource id.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.R

/**
 * Declaration order fixes each constant's ordinal and its position in entries.
 */
enum class HomeShortcut(
    val title: String,
    val iconRes: Int,
) {
  MOOD("حال‌وهوای امروز", R.drawable.home_shortcut_mood),
  NEARBY_TASTES("سلیقه‌های نزدیک", R.drawable.home_shortcut_nearby),
  SHORT_VIDEOS("ویدیوهای کوتاه", R.drawable.home_shortcut_reels),
  TITLES("فیلم و سریال", R.drawable.home_shortcut_titles),
  PLAYLISTS("پلی‌لیست‌ها", R.drawable.home_shortcut_playlists),
}
