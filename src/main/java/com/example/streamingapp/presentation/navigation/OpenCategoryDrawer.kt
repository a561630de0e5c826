/*
 * Suspends while the category drawer animates open.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.material3.DrawerState

private suspend fun openCategoryDrawer(categoryDrawerState: DrawerState) {
    categoryDrawerState.open()
}
