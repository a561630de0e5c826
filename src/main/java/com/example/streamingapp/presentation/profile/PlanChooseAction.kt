/*
 * Binds a plan to a choose callback, so invoking it reports that plan's id.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SubscriptionPlan

private class PlanChooseAction(
    private val onChoose: (String) -> Unit,
    private val plan: SubscriptionPlan,
) : () -> Unit {
    override fun invoke() {
        onChoose(plan.id)
    }
}
