/*
 * Turns an (index, item) key function into the index-only form by looking up items[index] on each
 * call.
 */
package com.example.streamingapp.presentation.profile

private fun lazyPlanItemKey(key: (Int, Any) -> Any, items: List<Any>): (Int) -> Any =
    { index -> key(index, items[index]) }
