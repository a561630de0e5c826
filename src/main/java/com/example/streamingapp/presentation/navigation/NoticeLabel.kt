package com.example.streamingapp.presentation.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.InAppNotification

@Composable
private fun RowScope.NoticeLabel(notice: InAppNotification) {
    Text(if (notice.type == "chat_request") "مشاهده درخواست" else "ورود به چت")
}
