/*
 * Input patterns shared by the forms: an Iranian mobile number is 11 digits starting with 09.
 */
package com.example.streamingapp.util

object Patterns {
    private val phone = Regex("09[0-9]{9}")

    fun isValidPhone(value: String): Boolean = phone.matches(value)
}
