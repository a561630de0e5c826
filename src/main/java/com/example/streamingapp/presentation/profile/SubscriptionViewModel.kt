/*
 * Loads the plans and the user's current subscription into one StateFlow, and guards plan
 * selection and purchase against an active subscription. load runs once at construction.
 * selectPlan and purchase read the latest state, so both refuse while loading or when the current
 * subscription is ACTIVE. Failures are reported through state fields rather than thrown.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.SubscriptionRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SubscriptionViewModel(private val repo: SubscriptionRepository) : ViewModel() {
    private val _state = MutableStateFlow(SubscriptionUiState())
    val state: StateFlow<SubscriptionUiState> = _state.asStateFlow()
    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val plans = repo.getPlans()
                val current = repo.getUserSubscription()
                _state.update {
                    it.copy(
                        plans = plans,
                        current = current,
                        selectedPlanId = if (current.blocksSubscriptionPurchase()) null else it.selectedPlanId,
                        isLoading = false
                    )
                }
            } catch (e: Exception) {
                // A getPlans failure skips getUserSubscription, which leaves the earlier plans and
                // current in place.
                _state.update { it.copy(isLoading = false, error = e.persianUserError()) }
            }
        }
    }

    fun selectPlan(planId: String) {
        _state.update {
            // Stores null instead of planId, so an earlier choice can't survive while purchasing
            // is blocked.
            if (it.isLoading || it.current.blocksSubscriptionPurchase()) {
                it.copy(selectedPlanId = null)
            } else {
                it.copy(selectedPlanId = planId)
            }
        }
    }

    fun purchase(planId: String) {
        if (_state.value.isLoading) return
        if (_state.value.current.blocksSubscriptionPurchase()) return
        if (_state.value.isPurchasing) return
        viewModelScope.launch {
            _state.update { it.copy(isPurchasing = true) }
            try {
                val success = repo.purchasePlan(planId)
                _state.update { it.copy(isPurchasing = false, purchaseSuccess = success) }
            } catch (_: Throwable) {
                // The error field stays untouched here, and only purchaseSuccess set to false
                // reports the failure.
                _state.update { it.copy(isPurchasing = false, purchaseSuccess = false) }
            }
        }
    }
}
