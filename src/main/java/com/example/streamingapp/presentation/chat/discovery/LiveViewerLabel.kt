package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun RowScope.LiveViewerLabel(live: PublicLiveSession) {
    Text("${live.title.title} • ${live.viewerCount.toPersianDigits()} بیننده")
}
