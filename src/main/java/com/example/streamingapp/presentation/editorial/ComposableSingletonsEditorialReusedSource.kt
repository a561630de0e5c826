/*
 * Holds one fixed Persian label as a shared row-scoped composable lambda for a row-content slot in
 * the reused source section.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the reused source section.
object ComposableSingletonsEditorialReusedSourceKt {
    internal val viewAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "مشاهدهٔ همه ←"
        )
    }
}
