/*
 * An index-to-key lambda that returns null for every valid index; it still reads items[index], so
 * an out-of-range index throws.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.PrivacyPolicySection

internal class DefaultItemKey(private val items: List<PrivacyPolicySection>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { section ->
        null
    }
}
