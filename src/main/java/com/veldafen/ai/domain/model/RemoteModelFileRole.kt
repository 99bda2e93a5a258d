/*
 * Labels a remote model file as main, shard or projector.
 */
package com.veldafen.ai.domain.model

enum class RemoteModelFileRole {
    Main,
    Shard,
    Projector,
}
