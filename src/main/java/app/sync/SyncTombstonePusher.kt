/*
 * Clears remote rows for locally deleted chats, saved messages, plugins and notebooks, one block
 * of push per kind. Every nonempty tombstone list gets its own coroutine in the given scope, so
 * push returns before any delete finishes. The matching local id sets are trimmed right away,
 * while pulledIds is filled later, inside each coroutine, only after its delete succeeds. The
 * chat, saved message and notebook blocks also send a name-based UUID for each id that is not
 * already a UUID.
 */
package app.sync

import com.veldafen.ai.data.local.SyncTombstoneEntity
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Pousse les tombstones de suppression vers Supabase via DELETE direct.
 * Chaque suppression réussie ajoute les ids des tombstones concernés à [pulledIds].
 */
internal class SyncTombstonePusher(
    private val chatTombstones: ArrayList<SyncTombstoneEntity>,
    private val chatIds: MutableSet<String>,
    private val savedMessageTombstones: ArrayList<SyncTombstoneEntity>,
    private val savedMessageIds: MutableSet<String>,
    private val pluginTombstones: ArrayList<SyncTombstoneEntity>,
    private val pluginIds: MutableSet<String>,
    private val notebookTombstones: ArrayList<SyncTombstoneEntity>,
    private val notebookIds: MutableSet<String>,
    private val pulledIds: MutableSet<String>,
    private val repository: SyncRepositoryImpl,
    private val userId: String
) {

    /**
     * The caller's scope runs the deletes; push does not suspend on them, and their failures stay
     * inside the Result values.
     */
    suspend fun push(scope: CoroutineScope) {
        if (chatTombstones.isNotEmpty()) {
            val sentIds = chatTombstones.map { it.id }
            // Chaque id est envoyé tel quel, plus sa forme UUID dérivée s'il n'est pas déjà un UUID.
            val idCandidates = sentIds.flatMap { id ->
                val canonical = runCatching { UUID.fromString(id) }.map { id }.getOrElse {
                    UUID.nameUUIDFromBytes(id.toByteArray()).toString()
                }
                listOf(id, canonical)
            }.distinct()

            scope.launch {
                // Messages are removed before their chats in one coroutine, and both deletes are
                // scoped to userId.
                val deleteMessagesResult = runCatching {
                    repository.supabase.postgrest["synced_messages"].delete {
                        filter {
                            eq("user_id", userId)
                            isIn("chat_id", idCandidates)
                        }
                    }
                }
                val deleteChatsResult = runCatching {
                    repository.supabase.postgrest["synced_chats"].delete {
                        filter {
                            eq("user_id", userId)
                            isIn("id", idCandidates)
                        }
                    }
                }
                // A chat tombstone counts as done only when both deletes succeed; pulledIds gets
                // the raw tombstone ids, not the derived UUIDs.
                if (deleteMessagesResult.isSuccess && deleteChatsResult.isSuccess) {
                    pulledIds.addAll(chatTombstones.map { it.id })
                }
            }
            // Runs at once after launch, whether or not the deletes later succeed, and drops both
            // id forms from chatIds.
            idCandidates.forEach { chatIds.remove(it) }
        }

        if (savedMessageTombstones.isNotEmpty()) {
            val sentIds = savedMessageTombstones.map { it.id }
            val idCandidates = sentIds.flatMap { id ->
                val canonical = runCatching { UUID.fromString(id) }.map { id }.getOrElse {
                    UUID.nameUUIDFromBytes(id.toByteArray()).toString()
                }
                listOf(id, canonical)
            }.distinct()

            scope.launch {
                val deleteResult = runCatching {
                    repository.supabase.postgrest["synced_saved_messages"].delete {
                        filter {
                            eq("user_id", userId)
                            isIn("id", idCandidates)
                        }
                    }
                }
                if (deleteResult.isSuccess) {
                    pulledIds.addAll(savedMessageTombstones.map { it.id })
                }
            }
            idCandidates.forEach { savedMessageIds.remove(it) }
        }

        // Plugin ids are sent as stored, with no UUID form added.
        if (pluginTombstones.isNotEmpty()) {
            val sentIds = pluginTombstones.map { it.id }.distinct()

            scope.launch {
                val deleteResult = runCatching {
                    repository.supabase.postgrest["synced_plugins"].delete {
                        filter {
                            eq("user_id", userId)
                            isIn("id", sentIds)
                        }
                    }
                }
                if (deleteResult.isSuccess) {
                    pulledIds.addAll(pluginTombstones.map { it.id })
                }
            }
            sentIds.forEach { pluginIds.remove(it) }
        }

        if (notebookTombstones.isNotEmpty()) {
            val sentIds = notebookTombstones.map { it.id }
            val idCandidates = sentIds.flatMap { id ->
                val canonical = runCatching { UUID.fromString(id) }.map { id }.getOrElse {
                    UUID.nameUUIDFromBytes(id.toByteArray()).toString()
                }
                listOf(id, canonical)
            }.distinct()
            // Notebook deletion goes through the repository instead of a direct Postgrest call;
            // success means that call did not throw.
            scope.launch {
                runCatching {
                    repository.deleteSyncedNotebooks(idCandidates, userId)
                }.onSuccess {
                    pulledIds.addAll(notebookTombstones.map { it.id })
                }
            }
            // As with the other kinds, both id forms leave notebookIds before the delete
            // completes.
            idCandidates.forEach { notebookIds.remove(it) }
        }
    }
}
