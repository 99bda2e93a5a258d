package util

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The signed-in user's id and email from the Supabase session stored in
 * supabase_auth_session_store/active_user_session; blank when there is no stored session.
 */
fun readUserId(context: Context): String = readSessionUserField(context, "id")

fun readUserEmail(context: Context): String = readSessionUserField(context, "email")

private fun readSessionUserField(context: Context, field: String): String = runCatching {
    val session = context.getSharedPreferences("supabase_auth_session_store", Context.MODE_PRIVATE)
        .getString("active_user_session", null) ?: return ""
    val user = Json.parseToJsonElement(session) as? JsonObject
    (user?.get("user") as? JsonObject)?.get(field)?.jsonPrimitive?.contentOrNull
}.getOrNull().orEmpty()
