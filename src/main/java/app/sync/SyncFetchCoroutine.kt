/*
 * Extension functions on SyncRepositoryImpl that pull a user's synced data from Supabase. The
 * first four only forward to the repository's download methods. The notebook functions each select
 * every row of one Postgrest table whose user_id equals the given id, then decode the rows through
 * the DTO's serializer.
 */
package app.sync

import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import io.github.jan.supabase.postgrest.postgrest

// ── Download remote data ──

suspend fun SyncRepositoryImpl.fetchRemoteChats(userId: String) = downloadRemoteChats(userId)

suspend fun SyncRepositoryImpl.fetchRemoteNotebooks(userId: String) = downloadRemoteNotebooks(userId)

suspend fun SyncRepositoryImpl.fetchRemoteSavedMessages(userId: String) = downloadRemoteSavedMessages(userId)

suspend fun SyncRepositoryImpl.fetchRemotePlugins(userId: String) = downloadRemotePlugins(userId)

/**
 * A user with no rows gets an empty list rather than an error.
 */
suspend fun SyncRepositoryImpl.fetchNotebookMessages(userId: String): List<SyncedNotebookMessageDto> {
    return supabase.postgrest["synced_notebook_messages"]
        .select { filter { eq("user_id", userId) } }
        .decodeList<SyncedNotebookMessageDto>()
}

suspend fun SyncRepositoryImpl.fetchNotebookNotes(userId: String): List<SyncedNotebookNoteDto> {
    return supabase.postgrest["synced_notebook_notes"]
        .select { filter { eq("user_id", userId) } }
        .decodeList<SyncedNotebookNoteDto>()
}

/**
 * Rows decode through SyncedNotebookSourceDtoSerializer, so each row must carry id, notebook_id,
 * user_id and encrypted_data or the whole call throws. Rows with is_deleted true are returned as
 * well, because only user_id is filtered.
 */
suspend fun SyncRepositoryImpl.fetchNotebookSources(userId: String): List<SyncedNotebookSourceDto> {
    return supabase.postgrest["synced_notebook_sources"]
        .select { filter { eq("user_id", userId) } }
        .decodeList<SyncedNotebookSourceDto>()
}
