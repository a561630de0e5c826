/*
 * Serves a fixed manifest chosen by scenario: only UP_TO_DATE gets the lower version code, and
 * only MANDATORY_UPDATE passes true as the second fixture argument.
 */
package com.example.streamingapp.presentation.update

import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateRepository

private class FakeUpdateRepository(private val scenario: MockUpdateScenario) : UpdateRepository {
    override suspend fun fetchManifest(): UpdateManifest {
        val version = if (scenario == MockUpdateScenario.UP_TO_DATE) 177L else 178L
        return fixtureManifest(version, scenario == MockUpdateScenario.MANDATORY_UPDATE)
    }
}
