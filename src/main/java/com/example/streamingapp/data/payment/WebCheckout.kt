/*
 * Id patterns for payment methods and orders, plus the statuses listed as terminal.
 */
package com.example.streamingapp.data.payment

internal val methodPattern = Regex("""[a-z][a-z0-9_-]{0,39}""")

internal val orderPattern = Regex("""ord_[0-9a-hjkmnp-tv-z]{26}""")

internal val terminalOrderStatuses = setOf("paid", "failed", "cancelled", "expired")
