package com.veldafen.ai.domain.model

/** Matches "7B", "7b", "7.5B", "3.2b" etc. */
private val billionParamPattern = Regex("""(\d+(?:\.\d+)?)\s*[Bb](?![a-zA-Z])""")

/** Matches "700M" or "500m" etc. */
private val millionParamPattern = Regex("""(\d+)\s*[Mm](?![a-zA-Z])""")
