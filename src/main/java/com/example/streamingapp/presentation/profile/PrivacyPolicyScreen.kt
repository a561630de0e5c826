/*
 * Shows the privacy policy held in the profile view model's state and asks the view model to load
 * it when the screen enters composition. Until a policy exists, a loading flag shows a centered
 * spinner. Otherwise a scrolling list shows any error with a retry button, then the header, the
 * numbered sections and the footer.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PrivacyPolicyScreen(
    viewModel: ProfileViewModel,
) {
    val state by viewModel.state.collectAsState()

    // Keyed on the view model, so the load runs once per instance entering composition and runs
    // again if a different view model is passed.
    LaunchedEffect(viewModel) {
        viewModel.loadPrivacyPolicy()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(profileInk),
    ) {
        // The spinner appears only while no policy is held, so a reload keeps the already loaded
        // policy on screen.
        if (state.policyLoading && state.policy == null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // An error and a loaded policy can show together, with the error above the policy.
                state.policyError?.let {
                    item {
                        Text(text = it, color = profileLilac)
                        TextButton(onClick = viewModel::loadPrivacyPolicy) { Text("Retry") }
                    }
                }
                state.policy?.let { policy ->
                    item {
                        PrivacyPolicyHeader(policy = policy)
                    }
                    // Each section key must be unique, because duplicate keys in a lazy list
                    // throw; idx is zero-based.
                    itemsIndexed(policy.sections, key = { _, s -> s.key }) { idx, section ->
                        PrivacyPolicySectionItem(index = idx, section = section)
                    }
                    item {
                        PrivacyPolicyFooter(policy = policy)
                    }
                }
                // This item is always added, so even an empty list ends with bottom space.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}
