// Stand-in: not part of the app. A plain Supabase project for placeholder.supabase.co on the StandInServer: GoTrue
// (sign up with an e-mailed 6-digit code, password sign-in, OTP verify, password recovery, user, update password,
// refresh, sign out) and PostgREST (select / upsert / delete with eq and in filters, each user seeing only its own
// rows, and the delete_user_account RPC). It keeps what it is sent in memory and answers from it; the codes it
// "e-mails" are read back with lastCode.
package standin

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

object SupabaseStandIn {
    const val HOST = "placeholder.supabase.co"
    const val URL = "https://$HOST"

    private class User(val id: String, val email: String, var password: String, val createdAt: String) {
        var confirmedAt: String? = null
    }

    private val users = ConcurrentHashMap<String, User>()            // by e-mail
    private val codes = ConcurrentHashMap<String, String>()          // e-mail -> last code sent
    private val accessTokens = ConcurrentHashMap<String, String>()   // token -> user id
    private val refreshTokens = ConcurrentHashMap<String, String>()  // token -> user id
    private val tables = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()

    /** Registers the host on the shared stand-in server. */
    fun start() = StandInServer.route(HOST) { handle(it) }

    /** The last code "e-mailed" to [email] (sign-up confirmation or recovery). */
    fun lastCode(email: String): String? = codes[email.trim().lowercase()]

    /** A copy of a table's rows, as the server holds them. */
    fun rows(table: String): List<JsonObject> = tables[table]?.values?.toList().orEmpty()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = parseQuery(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body)
        // The exp claim is never checked, so an access token stays valid until sign-out or account
        // deletion, unlike GoTrue, which rejects an expired JWT.
        val caller = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
        when {
            path.startsWith("/auth/v1/") -> auth(ex, path.removePrefix("/auth/v1/"), query, json as JsonObject, caller)
            path.startsWith("/rest/v1/rpc/") -> rpc(ex, path.removePrefix("/rest/v1/rpc/"), caller)
            path.startsWith("/rest/v1/") -> rest(ex, path.removePrefix("/rest/v1/"), query, json, caller)
            else -> ex.reply(404, error("not_found", "No route $path"), JSON)
        }
    }

    // ── GoTrue ──

    private fun auth(ex: HttpExchange, route: String, query: Map<String, String>, body: JsonObject, caller: String?) {
        val email = body.str("email")?.trim()?.lowercase()
        when {
            route == "signup" && ex.requestMethod == "POST" -> {
                if (email == null || body.str("password").isNullOrEmpty()) return ex.reply(422, error("validation_failed", "Email and password are required"), JSON)
                if (users[email]?.confirmedAt != null) return ex.reply(422, error("user_already_exists", "User already registered"), JSON)
                val user = users.getOrPut(email) { User(UUID.randomUUID().toString(), email, body.str("password")!!, now()) }
                user.password = body.str("password")!!
                sendCode(email)
                ex.reply(200, userJson(user).toString(), JSON)
            }
            route == "token" && query["grant_type"] == "password" -> {
                val user = email?.let { users[it] }
                when {
                    user == null || user.password != body.str("password") ->
                        ex.reply(400, error("invalid_credentials", "Invalid login credentials"), JSON)
                    user.confirmedAt == null -> ex.reply(400, error("email_not_confirmed", "Email not confirmed"), JSON)
                    else -> ex.reply(200, session(user), JSON)
                }
            }
            route == "token" && query["grant_type"] == "refresh_token" -> {
                val user = refreshTokens.remove(body.str("refresh_token"))?.let(::byId)
                if (user == null) ex.reply(400, error("refresh_token_not_found", "Invalid Refresh Token"), JSON)
                else ex.reply(200, session(user), JSON)
            }
            // The verify type (signup, recovery and so on) is ignored: any code last sent to the
            // address confirms it and opens a session.
            route == "verify" -> {
                val user = email?.let { users[it] }
                if (user == null || body.str("token") == null || codes[email] != body.str("token")) {
                    return ex.reply(403, error("otp_expired", "Token has expired or is invalid"), JSON)
                }
                codes.remove(email)
                if (user.confirmedAt == null) user.confirmedAt = now()
                ex.reply(200, session(user), JSON)
            }
            route == "recover" || route == "resend" -> {
                if (email != null && users.containsKey(email)) sendCode(email)
                ex.reply(200, "{}", JSON)
            }
            route == "user" -> {
                val user = caller?.let(::byId) ?: return ex.reply(401, error("bad_jwt", "invalid JWT"), JSON)
                if (ex.requestMethod == "PUT") body.str("password")?.let { user.password = it }
                ex.reply(200, userJson(user).toString(), JSON)
            }
            route == "logout" -> {
                ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens.remove(it) }
                ex.reply(204, ByteArray(0), JSON)
            }
            else -> ex.reply(404, error("not_found", "No auth route $route"), JSON)
        }
    }

    private fun sendCode(email: String) {
        codes[email] = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
    }

    private fun byId(id: String): User? = users.values.firstOrNull { it.id == id }

    private fun session(user: User): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val claims = buildJsonObject {
            put("sub", user.id); put("email", user.email); put("role", "authenticated")
            put("exp", Instant.now().epochSecond + 3600)
        }
        val access = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(claims.toString().toByteArray()) + "." + b64.encodeToString(UUID.randomUUID().toString().toByteArray())
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user.id
        refreshTokens[refresh] = user.id
        return buildJsonObject {
            put("access_token", access); put("token_type", "bearer"); put("expires_in", 3600)
            put("refresh_token", refresh); put("user", userJson(user))
        }.toString()
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", user.email)
        put("created_at", user.createdAt); put("updated_at", now())
        user.confirmedAt?.let { put("email_confirmed_at", it); put("confirmed_at", it) }
        putJsonObject("app_metadata") { put("provider", "email") }
        putJsonObject("user_metadata") { put("email", user.email) }
        putJsonArray("identities") {
            add(buildJsonObject {
                put("id", user.id); put("identity_id", user.id); put("user_id", user.id); put("provider", "email")
                putJsonObject("identity_data") { put("email", user.email); put("sub", user.id) }
                put("created_at", user.createdAt); put("updated_at", user.createdAt); put("last_sign_in_at", user.createdAt)
            })
        }
    }

    // ── PostgREST ──

    private fun rest(ex: HttpExchange, table: String, query: Map<String, String>, body: JsonElement, caller: String?) {
        if (caller == null) return ex.reply(401, error("42501", "permission denied for table $table"), JSON)
        val rows = tables.getOrPut(table) { ConcurrentHashMap() }
        // Row-level security: every request sees and writes only the caller's rows.
        val filters = query.filterKeys { it !in setOf("select", "on_conflict", "columns", "order", "limit") } + ("user_id" to "eq.$caller")
        // select, order and limit are dropped: every column of every matching row comes back in
        // map order, where PostgREST honours them.
        fun matches(row: JsonObject) = filters.all { (column, condition) -> matches(row[column], condition) }
        when (ex.requestMethod) {
            "GET" -> ex.reply(200, JsonArray(rows.values.filter(::matches)).toString(), JSON)
            "POST" -> {
                val incoming = (body as? JsonArray)?.map { it as JsonObject } ?: listOf(body as JsonObject)
                if (incoming.any { it.str("user_id") != caller }) return ex.reply(403, error("42501", "new row violates row-level security policy"), JSON)
                // Each posted row replaces whatever has the same id, with on_conflict and the
                // Prefer header ignored; PostgREST without merge-duplicates answers a duplicate
                // key with a conflict error.
                incoming.forEach { row -> rows[row.str("id") ?: UUID.randomUUID().toString()] = row }
                // The rows are always echoed back; PostgREST sends them only with Prefer:
                // return=representation and otherwise an empty 201.
                ex.reply(201, JsonArray(incoming).toString(), JSON)
            }
            "DELETE" -> {
                val gone = rows.entries.filter { matches(it.value) }
                gone.forEach { rows.remove(it.key) }
                // Deleted rows always come back with 200, where PostgREST gives 204 without
                // return=representation.
                ex.reply(200, JsonArray(gone.map { it.value }).toString(), JSON)
            }
            else -> ex.reply(405, error("PGRST", "Method not allowed"), JSON)
        }
    }

    private fun rpc(ex: HttpExchange, name: String, caller: String?) {
        if (caller == null) return ex.reply(401, error("42501", "permission denied"), JSON)
        if (name != "delete_user_account") return ex.reply(404, error("PGRST202", "Could not find the function public.$name"), JSON)
        tables.values.forEach { rows -> rows.entries.removeIf { it.value.str("user_id") == caller } }
        users.values.removeIf { it.id == caller }
        accessTokens.values.removeIf { it == caller }
        refreshTokens.values.removeIf { it == caller }
        ex.reply(204, ByteArray(0), JSON)
    }

    private fun matches(value: JsonElement?, condition: String): Boolean {
        val actual = (value as? JsonPrimitive)?.contentOrNull
        val op = condition.substringBefore('.')
        val operand = condition.substringAfter('.')
        // Only eq, neq, in and is are understood; any other operator such as gt or like makes a
        // row never match.
        return when (op) {
            "eq" -> actual == operand
            "neq" -> actual != operand
            "in" -> operand.removePrefix("(").removeSuffix(")").split(',').map { it.trim().removeSurrounding("\"") }.contains(actual)
            "is" -> (operand == "null") == (actual == null)
            else -> false
        }
    }

    // ── helpers ──

    private const val JSON = "application/json"

    private fun now() = Instant.now().toString()

    private fun error(code: String, message: String) = buildJsonObject {
        put("error_code", code); put("msg", message); put("message", message); put("code", code)
    }.toString()

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
}
