/*
 * Parser output: the fixture plus notes on each dropped entry.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.PeopleDiscoveryFixture

data class PeopleDiscoveryParseResult(
    val fixture: PeopleDiscoveryFixture,
    val diagnostics: List<String>,
)
