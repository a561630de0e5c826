/*
 * Function object that returns null for every item it receives.
 */
package com.example.streamingapp.presentation.chat.discovery

object EditorialNullContentType : (Any) -> Nothing? { override fun invoke(it: Any) = null }
