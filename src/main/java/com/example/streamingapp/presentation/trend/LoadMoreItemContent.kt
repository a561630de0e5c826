/*
 * Reads TrendExplorerState from the shared State holder each time it composes and sends button
 * clicks to the view model, so the footer redraws whenever the view model publishes a new state.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.example.streamingapp.R
import com.example.streamingapp.presentation.theme.CinematicButton

/** Footer item of the trend list: progress, retry after an error, or a load-more button. */
internal class LoadMoreItemContent(
    private val viewModel: TrendExplorerViewModel,
    private val stateDelegate: State<TrendExplorerState>
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        // Reading value inside composition subscribes this item to the State, so a change in
        // loadingMore or loadMoreError recomposes it.
        val state = stateDelegate.value
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // loadingMore is checked first, so while a request runs the spinner shows even if an
            // earlier loadMoreError is still set.
            if (state.loadingMore) {
                CircularProgressIndicator()
            } else if (state.loadMoreError != null) {
                Text(
                    text = stringResource(R.string.trend_load_more_error),
                    color = MaterialTheme.colorScheme.error
                )
                // After an error the button is labelled retry and asks for the same page again; with
                // no error and no load running, the plain load-more button below is shown instead.
                CinematicButton(
                    label = stringResource(R.string.trend_retry),
                    onClick = viewModel::loadMore
                )
            } else {
                CinematicButton(
                    label = stringResource(R.string.trend_load_more),
                    onClick = viewModel::loadMore
                )
            }
        }
    }
}
