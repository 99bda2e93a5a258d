package com.veldafen.ai.domain.model

/**
 * Domain model for an authenticated user — independent from any SDK type.
 *
 * @property id Unique user identifier.
 * @property email Email reported by the provider (may be null).
 * @property displayName Provider-supplied display name, if any.
 * @property avatarUrl URL of the user's avatar, if any.
 * @property provider Which identity provider authenticated this user.
 * @property createdAt Wall-clock timestamp (ms) of creation.
 */
data class AuthUser(
    val id: String,
    val email: String?,
    val displayName: String?,
    val avatarUrl: String?,
    val provider: AuthProvider = AuthProvider.UNKNOWN,
    val createdAt: Long = System.currentTimeMillis()
)
