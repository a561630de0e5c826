package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.home.HomeHeroSlide

@Composable
internal fun RowScope.HomeHeroTileButtonContent(slide: HomeHeroSlide) {
    Icon(
        Icons.Filled.PlayArrow,
        null,
        Modifier.size(16.dp)
    ); Text(
        when {
            // Matching ignores case, so "Series" and "SERIES" both get the series label. Any other
            // type than playlist or series falls through to the movie label.
            slide.title.type.equals(
                "playlist",
                ignoreCase = true
            ) -> "مشاهده پلی\u200cلیست"; slide.title.type.equals(
            "series",
            ignoreCase = true
        ) -> "تماشای سریال"; else -> "تماشای فیلم"
        }, fontSize = 11.sp, maxLines = 1
    )
}
