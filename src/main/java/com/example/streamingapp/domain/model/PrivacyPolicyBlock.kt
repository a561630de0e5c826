/*
 * One text block of a policy section; validation accepts only the paragraph, bullet or numbered
 * types.
 */
package com.example.streamingapp.domain.model

data class PrivacyPolicyBlock(
    val type: String = "paragraph",
    val text: String = ""
)
