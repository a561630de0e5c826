/*
 * Maps each profile glyph to a column and row on a five-by-three grid; LOGOUT alone uses -1 for
 * both.
 */
package com.example.streamingapp.presentation.profile

enum class ProfileGlyph(val column: Int, val row: Int) {
    DOWNLOAD(0, 0),
    PLAYLIST(1, 0),
    PEOPLE(2, 0),
    POSTS(3, 0),
    SAVED(4, 0),
    TASTE(0, 1),
    PRIVACY(1, 1),
    DELETE(2, 1),
    SETTINGS(3, 1),
    ALERTS(4, 1),
    LOGOUT(-1, -1),
    PASSWORD(0, 2),
    ABOUT(1, 2),
    UPDATE(2, 2),
    SUPPORT(3, 2),
    BROADCAST(4, 2),
}
