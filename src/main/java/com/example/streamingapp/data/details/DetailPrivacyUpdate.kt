/*
 * Request body for the PATCH call, which nests the settings under a privacy field.
 */
package com.example.streamingapp.data.details

data class DetailPrivacyUpdate(val privacy: DetailPrivacyResponse)
