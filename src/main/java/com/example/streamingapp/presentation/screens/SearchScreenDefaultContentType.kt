/*
 * Content-type function that gives every search-screen item the same null type.
 */
package com.example.streamingapp.presentation.screens

private object SearchScreenDefaultContentType : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
