/*
 * Builds the editorial page as a LazyColumn holding a single item, the social grid from
 * EditorialSocialItem. The repository and controller it receives are handed straight to that item.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.editorial.EditorialRepository

private class EditorialRoute(
    private val repository: EditorialRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // 14.dp applies to all four sides of the list content.
        val lazyScaffoldPadding = PaddingValues(14.dp)
        LazyColumn(contentPadding = lazyScaffoldPadding) {
            item {
                // A new EditorialSocialItem is built on each composition of this block and invoked
                // at once with the item scope; it holds only the two references.
                EditorialSocialItem(repository, navController)(this)
            }
        }
    }
}
