/*
 * Holds one shared discovery feature config with all four positional flags set to true.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig

object DiscoveryFeatureFlags {
    val config: DiscoveryFeatureConfig = DiscoveryFeatureConfig(
        true,
        true,
        true,
        true,
    )
}
