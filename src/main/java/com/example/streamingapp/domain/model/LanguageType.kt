/*
 * Enum of three constants, with no properties or behaviour beyond the constant names.
 */
package com.example.streamingapp.domain.model

enum class LanguageType {
    DUB, ORIGINAL, BOTH
}
