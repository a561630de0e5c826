/*
 * Click handler for a person card that chooses where the profile opens, based on the currently
 * selected discovery section.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.State
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class PersonProfileClick(
    private val viewModel: PeopleDiscoveryViewModel,
    private val person: SocialPersonCard,
    private val openProfile: (String) -> Unit,
    private val stateDelegate: State<PeopleDiscoveryUiState>
) : () -> Unit {
    /**
     * The state is read when the click happens, not at construction, so the current section
     * decides. NEARBY_TASTES goes through the view model, and every other section goes to
     * openProfile.
     */
    override fun invoke() {
        if (stateDelegate.value.selectedSection ==
            DiscoverySection.NEARBY_TASTES
        ) {
            viewModel.openSocialProfile(person.userUid)
        } else {
            openProfile(person.userUid)
        }
    }
}
