package com.veldafen.ai.data.security

import android.content.Context
import android.util.Log
import app.sync.AuthRepository
import com.veldafen.ai.data.local.ChatDao
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.GeneratedImageDao
import com.veldafen.ai.data.local.MessageDao
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.data.local.PluginDao
import com.veldafen.ai.data.local.SavedMessageDao
import com.veldafen.ai.data.local.SyncTombstoneDao
import com.veldafen.ai.domain.model.AuthUser
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.gotrue.auth

/**
 * The duress-PIN wipe: empties every local store the app keeps (chats, messages, saved messages,
 * sync tombstones, generated images, plugins, notebooks), forgets the signed-in user's sync state
 * on this device and signs out. The cloud copy is left as it is.
 */
class DecoyManager(
    private val context: Context,
    private val database: ChatDatabase,
    private val supabase: SupabaseClient,
    private val chatDao: ChatDao,
    private val messageDao: MessageDao,
    private val savedMessageDao: SavedMessageDao,
    private val syncTombstoneDao: SyncTombstoneDao,
    private val generatedImageDao: GeneratedImageDao,
    private val pluginDao: PluginDao,
    private val notebookRepository: NotebookRepository,
    private val authRepository: AuthRepository,
) {
    /** Each step runs even if an earlier one failed, so one broken store does not keep the rest. */
    suspend fun executeWipe(user: AuthUser?) {
        step("messages") { messageDao.deleteAll() }
        step("chats") { chatDao.deleteAll() }
        step("saved messages") { savedMessageDao.deleteAll() }
        step("tombstones") { syncTombstoneDao.clear() }
        step("generated images") { generatedImageDao.deleteAllImages() }
        step("plugins") { pluginDao.deleteAll() }
        step("notebooks") { notebookRepository.clearAllNotebooks() }
        step("database") { database.clearAllTables() }
        if (user != null) {
            step("sync state") {
                context.getSharedPreferences("localai_cloud_sync_prefs", Context.MODE_PRIVATE).edit()
                    .remove("last_sync_timestamp_${user.id}")
                    .remove("synced_chat_ids_${user.id}")
                    .remove("synced_saved_ids_${user.id}")
                    .remove("synced_plugin_ids_${user.id}")
                    .remove("synced_notebook_ids_${user.id}")
                    .commit()
            }
        }
        step("sign out") { authRepository.signOut().getOrThrow() }
        step("session") { supabase.auth.clearSession() }
    }

    private suspend fun step(name: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.e("DecoyManager", "Wipe step failed: $name", e)
        }
    }
}
