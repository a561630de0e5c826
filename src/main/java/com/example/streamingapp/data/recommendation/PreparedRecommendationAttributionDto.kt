/*
 * Holds one recommendation's attribution record for Gson: its rank, scores and confidence,
 * per-source scores, where the candidate came from, reason codes, strategy, request, section and
 * experiment identifiers, and bridge and exploration data. Every field is nullable and defaults to
 * null, so a payload may leave out any key.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

/**
 * Annotated fields are written under their camelCase name but also accept the snake_case alternate
 * when parsing, so both {"title_id":"t1"} and {"titleId":"t1"} fill titleId; if both keys appear,
 * Gson keeps the last one read. rank, score, confidence and strategy have no annotation and match
 * only their exact property names. Because every parameter has a default, Kotlin emits a
 * no-argument constructor that Gson can use.
 */
data class PreparedRecommendationAttributionDto(
    @SerializedName(value = "titleId", alternate = ["title_id"]) val titleId: String? = null,
    @SerializedName(value = "analysisTitleUid", alternate = ["analysis_title_uid"])
    val analysisTitleUid: String? = null,
    val rank: Int? = null,
    val score: Double? = null,
    val confidence: Double? = null,
    @SerializedName(value = "sourceScores", alternate = ["source_scores"])
    val sourceScores: Map<String, Double>? = null,
    @SerializedName(value = "candidateSource", alternate = ["candidate_source"])
    val candidateSource: String? = null,
    @SerializedName(value = "sourceCategory", alternate = ["source_category"])
    val sourceCategory: String? = null,
    @SerializedName(value = "sourceSubtype", alternate = ["source_subtype"])
    val sourceSubtype: String? = null,
    @SerializedName(value = "recommendationId", alternate = ["recommendation_id"])
    val recommendationId: String? = null,
    @SerializedName(value = "reasonCodes", alternate = ["reason_codes"])
    val reasonCodes: List<String>? = null,
    val strategy: String? = null,
    @SerializedName(value = "baseStrategy", alternate = ["base_strategy"])
    val baseStrategy: String? = null,
    @SerializedName(value = "requestId", alternate = ["request_id"])
    val requestId: String? = null,
    @SerializedName(value = "sectionId", alternate = ["section_id"])
    val sectionId: String? = null,
    @SerializedName(value = "experimentId", alternate = ["experiment_id"])
    val experimentId: String? = null,
    @SerializedName(value = "bridgeFamiliarDimensions", alternate = ["bridge_familiar_dimensions"])
    val bridgeFamiliarDimensions: List<String>? = null,
    @SerializedName(value = "bridgeNovelDimensions", alternate = ["bridge_novel_dimensions"])
    val bridgeNovelDimensions: List<String>? = null,
    @SerializedName(value = "explorationDistance", alternate = ["exploration_distance"])
    val explorationDistance: Double? = null,
    @SerializedName(value = "targetCluster", alternate = ["target_cluster"])
    val targetCluster: String? = null,
)
