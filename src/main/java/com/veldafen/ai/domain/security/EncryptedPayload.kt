package com.veldafen.ai.domain.security

import kotlinx.serialization.Serializable

/**
 * Both iv and data are carried as strings so the pair serializes as one object.
 */
@Serializable
data class EncryptedPayload(
    val iv: String,
    val data: String
)
