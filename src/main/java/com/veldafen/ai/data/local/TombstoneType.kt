/*
 * Kinds of deleted records a sync tombstone can refer to.
 */
package com.veldafen.ai.data.local

enum class TombstoneType { CHAT, SAVED_MESSAGE, PLUGIN, NOTEBOOK }
