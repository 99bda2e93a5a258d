package com.veldafen.ai.domain.security

import kotlinx.serialization.Serializable

/**
 * Both iv and data are carried as strings so the pair serializes as one object; v is the format
 * version (2 when associated data is bound).
 */
@Serializable
data class EncryptedPayload(
    val iv: String,
    val data: String,
    val v: Int = 1
)
