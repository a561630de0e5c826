/*
 * Turns each emitted filter value into the set of activity scopes it affects and applies that set
 * to the view model. In profile-only mode it only refreshes pending relationships. Otherwise it
 * marks those scopes dirty, reloads discovery activities when the selected section's scope is
 * among them, and then refreshes watchers.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.DiscoverySection
import kotlinx.coroutines.flow.FlowCollector

internal class PeopleDiscoveryFilterCollector(
    private val viewModel: PeopleDiscoveryViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Activity scopes affected by the change
        val ready = buildSet {
            // For example, "public" yields public and editorial, and any unmatched value yields
            // all three scopes.
            when (value) {
                "following" -> add("following")
                "public" -> {
                    add("public")
                    add("editorial")
                }
                else -> {
                    add("public")
                    add("following")
                    add("editorial")
                }
            }
        }
        if (viewModel.profileOnly) {
            viewModel.refreshPendingRelationships()
            return
        }
        viewModel.dirtyActivityScopes.addAll(ready)
        val selected = viewModel.state.value.selectedSection
        // Scope shown by the currently selected section
        val needed = when (selected) {
            DiscoverySection.FOLLOWING_ACTIVITY -> "following"
            DiscoverySection.PUBLIC_LISTS -> "editorial"
            else -> "public"
        }
        // If PUBLIC_LISTS is selected, "following" yields only following, so activities are not
        // reloaded.
        if (needed in ready) viewModel.refreshDiscoveryActivities()
        viewModel.refreshWatchers()
    }
}
