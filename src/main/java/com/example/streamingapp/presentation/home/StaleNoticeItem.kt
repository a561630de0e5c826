/*
 * Shows a full-width, padded notice in the theme's error colour inside a lazy list, with wording
 * chosen by whether the successful home state is stale.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal class StaleNoticeItem(
    private val state: HomeSectionsState,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        Text(
            text =
                if ((state as HomeSectionsState.Success).isStale) {
                    "آخرین اطلاعات ذخیره‌شده نمایش داده می‌شود؛ برای تازه‌سازی دوباره تلاش کنید."
                } else {
                    "بعضی بخش‌ها موقتاً بارگذاری نشدند."
                },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = MaterialTheme.colorScheme.error,
        )
    }
}
