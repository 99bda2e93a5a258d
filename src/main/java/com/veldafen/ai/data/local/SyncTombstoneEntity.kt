/*
 * One row per deleted id; deletedAt defaults to epoch milliseconds at construction.
 */
package com.veldafen.ai.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sync_tombstones")
data class SyncTombstoneEntity(
    @PrimaryKey val id: String,
    val type: TombstoneType,
    val deletedAt: Long = System.currentTimeMillis()
)
