/*
 * Holds CompatiblePerson entries; data defaults to an empty list.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CompatiblePerson

data class PeopleDiscoveryResponse(
    val data: List<CompatiblePerson> = emptyList(),
)
