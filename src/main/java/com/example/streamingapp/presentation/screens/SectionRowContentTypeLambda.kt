/*
 * Maps a list index to its item, then passes that item to the content-type function.
 */
package com.example.streamingapp.presentation.screens

private class SectionRowContentTypeLambda(
	private val contentType: (Any?) -> Any?,
	private val items: List<Any?>,
) : (Int) -> Any? {

	override fun invoke(index: Int): Any? = contentType(items[index])
}
