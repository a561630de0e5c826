/*
 * Content-type function that gives every section-row item the same null type.
 */
package com.example.streamingapp.presentation.screens

private object SectionRowDefaultContentType : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
