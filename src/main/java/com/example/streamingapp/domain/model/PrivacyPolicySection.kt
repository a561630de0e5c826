/*
 * A keyed section of a policy, made of ordered text blocks.
 */
package com.example.streamingapp.domain.model

data class PrivacyPolicySection(
    val key: String = "",
    val title: String = "",
    val subtitle: String = "",
    val blocks: List<PrivacyPolicyBlock> = emptyList()
)
