/*
 * Pairs a gallery message's public uid with its optional shared content preview.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.SharedContentPreview

data class SharedGalleryMessage(val publicUid: String, val sharedContent: SharedContentPreview?)
