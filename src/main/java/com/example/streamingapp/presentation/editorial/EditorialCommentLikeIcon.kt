/*
 * Draws a comment's like icon. It shows a filled heart when comment.liked is true and an outlined
 * heart otherwise. The icon is 17 dp, with a fixed pink tint and a fixed content description.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialSocialComment

@Composable
internal fun CommentLikeIcon(comment: EditorialSocialComment) {
    Icon(
        imageVector = if (comment.liked) {
            Icons.Outlined.Favorite
        } else {
            Icons.Outlined.FavoriteBorder
        },
        contentDescription = "پسند نظر",
        modifier = Modifier.size(17.dp),
        tint = Color(0xFFFF168B),
    )
}
