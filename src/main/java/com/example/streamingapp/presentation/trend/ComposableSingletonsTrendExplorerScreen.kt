/*
 * Holds two composable content lambdas as fields of a singleton object, so each lambda is created
 * once and shared by every caller rather than allocated at each use. One fills a row and the other
 * a lazy list item. Both read the trend_filters string at composition time, so they follow the
 * current locale.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.streamingapp.R

/**
 * The icon gives a null contentDescription, so accessibility services announce only the text label
 * beside it; the header takes its style from the theme's titleLarge.
 */
object ComposableSingletonsTrendExplorerScreen {
    // Content of the filters button: icon followed by its label.
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FilterList,
            contentDescription = null,
        )
        Text(stringResource(R.string.trend_filters))
    }

    // Header item shown above the filter list.
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.trend_filters),
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
