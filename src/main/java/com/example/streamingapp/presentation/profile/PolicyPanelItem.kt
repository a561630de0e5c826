/*
 * Shows a whole privacy policy document as a single full-width NeonPanel in a lazy list, and hands
 * the panel body to PolicyPanelContent.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.PrivacyPolicyDocument

internal class PolicyPanelItem(private val policy: PrivacyPolicyDocument) {
    /**
     * This is an extension on LazyItemScope, so it can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        NeonPanel(
            modifier = Modifier.fillMaxWidth(),
            content = {
                PolicyPanelContent(policy)
            },
        )
    }
}
