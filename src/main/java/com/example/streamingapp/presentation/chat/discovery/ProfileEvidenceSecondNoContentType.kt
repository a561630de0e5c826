/*
 * A content-type lambda that ignores its item and always returns null.
 */
package com.example.streamingapp.presentation.chat.discovery

val ProfileEvidenceSecondNoContentType: (Any) -> Any? = { null }
