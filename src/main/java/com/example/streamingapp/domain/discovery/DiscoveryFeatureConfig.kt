/*
 * Holds on/off switches for the discovery features, and every switch is on unless a caller turns
 * it off.
 */
package com.example.streamingapp.domain.discovery

data class DiscoveryFeatureConfig(
    val destinationEnabled: Boolean = true,
    val homeTeaserEnabled: Boolean = true,
    val preparedSimilarTitlesEnabled: Boolean = true,
    val mockDataEnabled: Boolean = true
) {
    companion object {
        /**
         * A shared instance built entirely from the constructor defaults, so every switch is true.
         */
        val Default = DiscoveryFeatureConfig()
        /**
         * Builds a new config with all four switches false, the opposite of Default.
         */
        fun allDisabled(): DiscoveryFeatureConfig = DiscoveryFeatureConfig(
            destinationEnabled = false,
            homeTeaserEnabled = false,
            preparedSimilarTitlesEnabled = false,
            mockDataEnabled = false
        )
    }
}
