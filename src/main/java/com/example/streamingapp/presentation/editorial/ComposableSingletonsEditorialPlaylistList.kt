/*
 * Holds fixed Persian labels for the playlist list as stored composable lambdas, so each use gets
 * the same instance rather than a new one. The receiver type decides where a label fits:
 * LazyItemScope ones in lazy list items, RowScope ones in row content slots, plain ones anywhere.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared composable lambdas used by the editorial playlist list.
object ComposableSingletonsEditorialPlaylistListKt {
    internal val lambda_1: @Composable () -> Unit = {
        Text(
            text = "پلی‌لیست مرتبط"
        )
    }

    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "پلی‌لیست نمونه",
            fontWeight = FontWeight.Bold
        )
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = "نمایش همه"
        )
    }

    internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "پلی‌لیستی یافت نشد."
        )
    }

    internal val lambda_5: @Composable () -> Unit = {
        Text(
            text = "پلی‌لیست‌ها"
        )
    }
}
