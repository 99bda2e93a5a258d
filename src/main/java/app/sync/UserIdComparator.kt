/*
 * Treats two possibly null users as equal when their ids match; two nulls match.
 */
package app.sync

import com.veldafen.ai.domain.model.AuthUser

object UserIdComparator : (AuthUser?, AuthUser?) -> Boolean {
    override fun invoke(a: AuthUser?, b: AuthUser?): Boolean {
        return a?.id == b?.id
    }
}
