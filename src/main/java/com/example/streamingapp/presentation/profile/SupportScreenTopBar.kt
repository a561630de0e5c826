/*
 * Builds the support screen's top app bar on a transparent background, with a back button that
 * calls the supplied onBack. The title and the icon-button content are not defined here. Both come
 * as ready lambdas from the `ComposableSingletons$SupportScreenKt` object, so changing them means
 * changing those lambdas.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SupportScreenTopBar(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = `ComposableSingletons$SupportScreenKt`.INSTANCE.`getLambda_1$app_release`(),
            navigationIcon = {
                IconButton(
                    onClick = onBack,
                    content = `ComposableSingletons$SupportScreenKt`.INSTANCE.`getLambda_2$app_release`(),
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
    }
}
