/*
 * Writes numbers with Persian digits (۰ to ۹); other characters stay as they are.
 */
package com.example.streamingapp.presentation.theme

fun String.toPersianDigits(): String = map { character ->
    if (character in '0'..'9') ('۰'.code + character.code - '0'.code).toChar() else character
}.joinToString("")

fun Int.toPersianDigits(): String = toString().toPersianDigits()

fun Long.toPersianDigits(): String = toString().toPersianDigits()
