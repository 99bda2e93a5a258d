package com.veldafen.ai.domain.model

/**
 * One page of Hub search results and the URL for the next page, if any.
 */
data class HuggingFaceSearchPage(
    val models: List<HuggingFaceModelSummary>,
    val nextPageUrl: String?
)
