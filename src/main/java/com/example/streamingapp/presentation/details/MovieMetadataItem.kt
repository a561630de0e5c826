/*
 * One movie metadata entry: icon, label and value, all strings.
 */
package com.example.streamingapp.presentation.details

data class MovieMetadataItem(val icon: String, val label: String, val value: String)
