/*
 * Holds one immutable snapshot of the discovery screen's state: loading flags, the feed, per-item
 * interactions, trend selection, per-section errors and reloads, onboarding progress, and mood
 * search inputs and results. Every field has a default, so an empty constructor call gives a valid
 * starting state that is loading, with empty content. New states come from copy with changed
 * fields, not from mutating this one.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.MoodDiscovery
import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.TrendFilterOption
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope
import com.example.streamingapp.domain.model.CatalogFilter

/**
 * The defaults start loading with GLOBAL trend scope, mood intensity 0.8 and revision 0.
 * selectedTrendOptions, keyed by TrendScope, keeps at most one option per scope. The nullable
 * messages and errors default to null, so none is set.
 */
data class DiscoveryUiState(
    val isLoading: Boolean = true,
    val isUpdatingSections: Boolean = false,
    val feed: DiscoveryFeed = DiscoveryFeed(),
    val interactions: Map<String, DiscoveryInteractionState> = emptyMap(),
    val hiddenAnalysisTitleUids: Set<String> = emptySet(),
    val selectedTrendScope: TrendScope = TrendScope.GLOBAL,
    val selectedTrendOptions: Map<TrendScope, TrendFilterOption> = emptyMap(),
    val selectedTrendItems: List<TrendItem> = emptyList(),
    val sectionErrors: Map<String, String> = emptyMap(),
    val reloadingSections: Set<String> = emptySet(),
    val isAuthenticated: Boolean = false,
    val snackbarMessage: String? = null,
    val canUndo: Boolean = false,
    val fatalError: String? = null,

    val onboarding: OnboardingBootstrap? = null,
    val onboardingChecked: Boolean = false,
    val onboardingSaving: Boolean = false,
    val onboardingDismissed: Boolean = false,
    val openMoodAfterOnboarding: Boolean = false,

    val moodDimensions: Map<String, Double> = emptyMap(),
    val moodIntensity: Double = 0.8,
    val moodFilter: CatalogFilter = CatalogFilter(),
    val moodResults: List<DiscoveryItem> = emptyList(),
    val moodDiscoveries: List<MoodDiscovery> = emptyList(),
    val moodApplying: Boolean = false,
    val moodAppliedRevision: Long = 0L,
    val moodError: String? = null,
    val moodDescriptionEnabled: Boolean = false,
    val moodDescriptionSubmitting: Boolean = false,
    val moodDescriptionMessage: String? = null
)
