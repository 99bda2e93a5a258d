/*
 * Maps one remote file to a local path, size and role.
 */
package com.veldafen.ai.domain.model

data class RemoteModelFile(
    val remotePath: String,
    val localRelativePath: String,
    val sizeBytes: Long = 0L,
    val role: RemoteModelFileRole,
)
