/*
 * Builds a content-type lambda that reads items[index] and always returns null.
 */
package com.example.streamingapp.presentation.profile

private fun lazyPlanItemContentType(items: List<Any>): (Int) -> Any? =
    { index ->
        items[index]
        null
    }
