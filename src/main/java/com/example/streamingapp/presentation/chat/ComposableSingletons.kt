/*
 * Holds fixed composable lambdas that serve as icon, button-content and list-item slots for the
 * chat info UI. Each is a `val` on a single object, so the same instance is reused rather than a
 * new lambda being built on every recomposition. None reads parameters or shared state, so the
 * order of use does not matter.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material.icons.outlined.PersonAddAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ChatInfoScreenKt` {
    /**
     * The tint is fixed to white here instead of inheriting the surrounding content color, unlike
     * the other icons in this object.
     */
    internal val lambda5: @Composable () -> Unit = {
        Icon(
            contentDescription = "بازگشت",
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            tint = Color.White
        )
    }

    /**
     * No tint is given, so the icon takes the default tint from where it is placed.
     */
    internal val lambda2: @Composable () -> Unit = {
        Icon(
            contentDescription = "گزینه‌های گروه",
            imageVector = Icons.Outlined.MoreVert
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal val lambda3: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.NotificationsOff, contentDescription = null)
    }

    internal val lambda4: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Block, contentDescription = null)
    }

    /**
     * The RowScope receiver means it can only be used in row-shaped slots, such as button content.
     */
    internal val lambda6: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.Chat, contentDescription = "گفتگو")
    }

    /**
     * The LazyItemScope receiver makes this a single lazy-list item that shows a fixed message
     * through EmptyInfo.
     */
    internal val lambda10: @Composable LazyItemScope.() -> Unit = {
        EmptyInfo("فعالیت عمومی‌ای برای نمایش وجود ندارد.")
    }

    internal val lambda8: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("پلی‌لیست‌های ساخته‌شده")
    }

    internal val lambda9: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("فیلم‌هایی که تماشا کرده")
    }

    /**
     * Uses the same Chat icon as lambda6 but has no receiver and its own accessibility label.
     */
    internal val lambda11: @Composable () -> Unit = {
        Icon(
            contentDescription = "باز کردن گفت‌وگوی مستقیم",
            imageVector = Icons.AutoMirrored.Outlined.Chat
        )
    }

    /**
     * The items are placed in sequence along the row, with the spacer keeping the icon and label 4
     * dp apart.
     */
    internal val lambda12: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Outlined.PersonAddAlt, contentDescription = null)
        Spacer(modifier = Modifier.width(4.dp))
        Text("درخواست چت")
    }
}
