/*
 * Key function that returns null for any item it receives.
 */
package com.example.streamingapp.presentation.chat

private object ChatTitleAttachmentSheetNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
