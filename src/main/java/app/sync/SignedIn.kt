/*
 * Holds the signed-in AuthUser as an AuthState value.
 */
package app.sync

import com.veldafen.ai.domain.model.AuthUser

data class SignedIn(
    val user: AuthUser,
) : AuthState
