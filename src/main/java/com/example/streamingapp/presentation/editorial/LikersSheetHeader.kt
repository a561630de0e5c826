/*
 * A composable header item for the likers sheet that draws EditorialSheetHeader with a fixed title
 * and passes onClose on; it does not use the LazyItemScope argument.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LikersSheetHeader(
    private val onClose: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EditorialSheetHeader(
            title = "کسانی که این پست را پسندیده‌اند",
            onClose = onClose,
        )
    }
}
