package com.veldafen.ai.testing

import android.content.Context
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.gotrue.MemoryCodeVerifierCache
import io.github.jan.supabase.gotrue.MemorySessionManager
import io.github.jan.supabase.postgrest.Postgrest
import standin.SupabaseStandIn
import java.util.UUID

/** Points the app's Supabase setting at the stand-in and builds clients for it (one per simulated device). */
object StandInSupabase {
    fun configure(context: Context) {
        SupabaseStandIn.start()
        context.getSharedPreferences("supabase_config", Context.MODE_PRIVATE).edit()
            .putString("supabase_url", SupabaseStandIn.URL)
            .putString("supabase_anon_key", "stand-in-anon-key")
            .commit()
    }

    /** A client as the app's binding makes it, with the session kept in memory instead of on-device settings. */
    fun client(): SupabaseClient = createSupabaseClient(SupabaseStandIn.URL, "stand-in-anon-key") {
        install(Auth) {
            sessionManager = MemorySessionManager()
            codeVerifierCache = MemoryCodeVerifierCache()
            alwaysAutoRefresh = false
            enableLifecycleCallbacks = false
        }
        install(Postgrest)
    }

    fun newEmail() = "user-${UUID.randomUUID()}@example.com"

    /** Signs up and confirms with the code the stand-in "e-mailed"; the user ends up signed in. */
    suspend fun signUp(auth: AuthRepositoryImpl, email: String, password: String) {
        auth.signUpWithEmail(email, password)
        auth.verifyEmailOtp(email, SupabaseStandIn.lastCode(email)!!, password).getOrThrow()
    }
}
