/*
 * Shows a list of the trend options that belong to one TrendScope, under a title built from the
 * scope's label. Tapping a row hands that option to the view model and resets optionScope.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.discovery.TrendScope

internal class DiscoverySheetContent(
    private val scope: TrendScope,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val optionScope: MutableState<TrendScope?>
) {
    @Composable
    operator fun invoke(
        sheetScope: ColumnScope
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 16.dp)
        ) {
            Text(
                text = "انتخاب ${scope.label}",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleMedium
            )
            // Only options whose scope equals this sheet's scope are listed, in feed order. If
            // none match, only the title appears.
            state.feed.trendOptions.filter { it.scope == scope }.forEach { option ->
                Text(
                    text = option.label,
                    // Choosing an option applies it and closes the sheet.
                    modifier = Modifier.fillMaxWidth().clickable {
                        // The selection is sent first, and only then is optionScope reset to null.
                        viewModel.selectTrendOption(option)
                        optionScope.value = null
                    }.padding(horizontal = 20.dp, vertical = 14.dp)
                )
                // A divider follows every row, including the last one.
                HorizontalDivider()
            }
        }
    }
}
