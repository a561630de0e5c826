/*
 * Chooses a display name for a catalog title, switching to the trimmed alternate when the primary
 * has characters in the listed Unicode ranges.
 */
package com.example.streamingapp.domain.model

private val eastAsianScript = Regex(
    "[\\u1100-\\u11ff\\u2e80-\\u2fff\\u3040-\\u30ff\\u3130-\\u318f\\u31f0-\\u31ff" +
        "\\u3400-\\u9fff\\uac00-\\ud7ff\\uf900-\\ufaff\\uff66-\\uffdc]"
)

/**
 * True when at least one character falls in the ranges above.
 */
fun String.needsCatalogTitleLookup(): Boolean =
    eastAsianScript.containsMatchIn(this)

// Prefers the trimmed alternate title when the primary one is in an East Asian script
// and the alternate one is not and contains Latin letters.
fun catalogTitleName(title: String?, alternate: String?): String {
    val primary = title.orEmpty()
    val romanized = alternate?.trim().orEmpty()
    // A blank primary yields the alternate, which may itself be empty.
    if (primary.isBlank()) return romanized
    // For example, a primary in those ranges with alternate " Tokyo " gives "Tokyo"; otherwise the
    // primary is returned untrimmed.
    return if (
        primary.needsCatalogTitleLookup() &&
        !romanized.needsCatalogTitleLookup() &&
        romanized.any { it in 'A'..'Z' || it in 'a'..'z' }
    ) {
        romanized
    } else {
        primary
    }
}
