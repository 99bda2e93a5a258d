package com.veldafen.ai.domain.model

/**
 * Supported authentication providers.
 */
enum class AuthProvider {
    GOOGLE,
    EMAIL,
    /**
     * UNKNOWN is the provider an AuthUser gets when none is given.
     */
    UNKNOWN
}
