/*
 * Suspending wrapper that calls collectionScreenLambda91 with its two arguments in reversed order.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.MutableIntState

internal suspend fun collectionScreen11Part3Lambda1(activeTab: Int, selectedTab: MutableIntState) {
   collectionScreenLambda91(selectedTab, activeTab)
}
