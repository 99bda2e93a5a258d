/*
 * Holds optional descriptive details for a model, mostly as text; every field is nullable and
 * defaults to null, so callers set only what they know.
 */
package com.veldafen.ai.domain.model

data class ModelMetadata(
    val author: String? = null,
    val modelSize: String? = null,
    val estimatedMemory: String? = null,
    val parameterCount: String? = null,
    val contextSize: String? = null,
    val format: String? = null,
    val quantization: String? = null,
    val source: String? = null,
    val localLastModified: Long? = null
)
