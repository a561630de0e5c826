/*
 * Orders playlist DTOs by id ascending, using the natural ordering of the id's type.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.data.remote.PlaylistDto

class PlaylistsComparator : Comparator<PlaylistDto> { override fun compare(first: PlaylistDto, second: PlaylistDto): Int = compareValues(first.id, second.id) }
