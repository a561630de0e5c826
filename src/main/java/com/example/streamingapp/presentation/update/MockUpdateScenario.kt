/*
 * Names the simulated update situations.
 */
package com.example.streamingapp.presentation.update

internal enum class MockUpdateScenario {
    UP_TO_DATE,
    OPTIONAL_UPDATE,
    MANDATORY_UPDATE,
    DOWNLOADING,
    HASH_FAILURE,
    INSTALL_PERMISSION_REQUIRED;

    companion object {
        /**
         * Matching is exact and case-sensitive, and any unknown value falls back to UP_TO_DATE.
         */
        fun from(value: String): MockUpdateScenario =
            entries.firstOrNull { it.name == value } ?: UP_TO_DATE
    }
}
