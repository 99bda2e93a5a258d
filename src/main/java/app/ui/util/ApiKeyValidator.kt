/*
 * Validates an API key for one named cloud provider: it cleans the key, saves it through
 * viewModel.repo, then sends one authenticated GET to that provider's endpoint over
 * viewModel.httpClient. A success status adds the provider to enabledProviders and yields
 * PingSuccess with the elapsed milliseconds. An error status removes it and yields ErrorState with
 * the provider's message or the status code. A thrown exception, including an empty key or unknown
 * provider, clears that provider's model list and yields ErrorState. The key is saved before the
 * request, so even a rejected key stays stored; resetPasswordFlow separately returns the email
 * dialog to whichever reset step the state says is outstanding.
 */
package app.ui.util

import okhttp3.Request

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel

import app.settings.AccountUiState
import ui.EmailDialogStep
import app.settings.ErrorState
import app.settings.PingSuccess
import app.settings.SyncDialogType

import org.json.JSONObject

/**
 * Checks cloud provider API keys against the provider's API and restores
 * the password reset steps of the email dialog.
 */
internal class ApiKeyValidator(
    private val provider: String,
    private val apiKey: String?,
    private val settings: CloudSettings,
    private val viewModel: CloudProvidersViewModel
) {

    /**
     * Saves the cleaned key, calls the provider and returns a [PingSuccess] or an [ErrorState].
     */
    suspend fun validateKey(): Any {
        // Taken before the key is cleaned and saved, so latency covers the repo update as well as
        // the round trip; start 1000 and response at 1340 gives PingSuccess(340).
        val startTime = System.currentTimeMillis()

        // Catches require failures, the unknown-provider exception, IOException from execute and
        // anything thrown by repo.update, sending all of them to getOrElse below.
        val result = runCatching {
            // Matched exactly and case-sensitively; "gemini" and "google" share one branch.
            when (provider) {
                "anthropic" -> {
                    // The passed key wins only when non-blank, so null or "   " falls back to the
                    // stored setting.
                    val key = apiKey?.takeIf { it.isNotBlank() } ?: settings.anthropicApiKey
                    // trim strips only the ends, so inner CR and LF from a pasted key are removed
                    // separately; inner spaces are kept, unlike in the Gemini branch.
                    val cleanKey = key.trim().replace("\n", "").replace("\r", "")
                    // The IllegalArgumentException from require is caught by runCatching, so this
                    // message becomes the ErrorState text.
                    require(cleanKey.isNotBlank()) { "Anthropic API key is empty" }
                    // Saved before the call, so the key persists whether or not the provider
                    // accepts it.
                    viewModel.repo.update { it.copy(anthropicApiKey = cleanKey) }

                    val builder = Request.Builder()
                    builder.url("https://api.anthropic.com/v1/models")
                    builder.header("x-api-key", cleanKey)
                    builder.header("anthropic-version", "2023-06-01")
                    val request = builder.build()
                    // execute blocks the calling thread until a response arrives or an IOException
                    // is thrown.
                    val response = viewModel.httpClient.newCall(request).execute()
                    val latency = System.currentTimeMillis() - startTime

                    // isSuccessful holds for status codes 200 through 299.
                    if (response.isSuccessful) {
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders + "anthropic") }
                        // The body is never read on success, so the response is closed here to
                        // release it.
                        response.close()
                        PingSuccess(latency)
                    } else {
                        // string() reads and closes the body; a missing body becomes "", which
                        // JSONObject rejects, so the status code is used.
                        val err = response.body?.string() ?: ""
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders - "anthropic") }
                        // Reads error.message from a JSON body; for {"error":{"message":"invalid
                        // key"}} the text is "invalid key", while a non-JSON body gives "HTTP
                        // 401". The text is capped at 250 characters.
                        ErrorState((try { JSONObject(err).optJSONObject("error")?.optString("message") } catch(e: Throwable) { null } ?: "HTTP ${response.code}").take(250))
                    }
                }
                "openai" -> {
                    val key = apiKey?.takeIf { it.isNotBlank() } ?: settings.openAiApiKey
                    val cleanKey = key.trim().replace("\n", "").replace("\r", "")
                    require(cleanKey.isNotBlank()) { "OpenAI API key is empty" }
                    viewModel.repo.update { it.copy(openAiApiKey = cleanKey) }

                    val builder = Request.Builder()
                    builder.url("https://api.openai.com/v1/models")
                    // OpenAI, Groq, DeepSeek and OpenRouter all take the key in the Bearer scheme.
                    builder.header("Authorization", "Bearer $cleanKey")
                    val request = builder.build()
                    val response = viewModel.httpClient.newCall(request).execute()
                    val latency = System.currentTimeMillis() - startTime

                    if (response.isSuccessful) {
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders + "openai") }
                        response.close()
                        PingSuccess(latency)
                    } else {
                        val err = response.body?.string() ?: ""
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders - "openai") }
                        ErrorState((try { JSONObject(err).optJSONObject("error")?.optString("message") } catch(e: Throwable) { null } ?: "HTTP ${response.code}").take(250))
                    }
                }
                "groq" -> {
                    val key = apiKey?.takeIf { it.isNotBlank() } ?: settings.groqApiKey
                    val cleanKey = key.trim().replace("\n", "").replace("\r", "")
                    require(cleanKey.isNotBlank()) { "Groq API key is empty" }
                    viewModel.repo.update { it.copy(groqApiKey = cleanKey) }

                    val builder = Request.Builder()
                    // Groq is checked on its OpenAI-compatible path.
                    builder.url("https://api.groq.com/openai/v1/models")
                    builder.header("Authorization", "Bearer $cleanKey")
                    val request = builder.build()
                    val response = viewModel.httpClient.newCall(request).execute()
                    val latency = System.currentTimeMillis() - startTime

                    if (response.isSuccessful) {
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders + "groq") }
                        response.close()
                        PingSuccess(latency)
                    } else {
                        val err = response.body?.string() ?: ""
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders - "groq") }
                        ErrorState((try { JSONObject(err).optJSONObject("error")?.optString("message") } catch(e: Throwable) { null } ?: "HTTP ${response.code}").take(250))
                    }
                }
                "deepseek" -> {
                    val key = apiKey?.takeIf { it.isNotBlank() } ?: settings.deepSeekApiKey
                    val cleanKey = key.trim().replace("\n", "").replace("\r", "")
                    require(cleanKey.isNotBlank()) { "DeepSeek API key is empty" }
                    viewModel.repo.update { it.copy(deepSeekApiKey = cleanKey) }

                    val builder = Request.Builder()
                    builder.url("https://api.deepseek.com/models")
                    builder.header("Authorization", "Bearer $cleanKey")
                    val request = builder.build()
                    val response = viewModel.httpClient.newCall(request).execute()
                    val latency = System.currentTimeMillis() - startTime

                    if (response.isSuccessful) {
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders + "deepseek") }
                        response.close()
                        PingSuccess(latency)
                    } else {
                        val err = response.body?.string() ?: ""
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders - "deepseek") }
                        ErrorState((try { JSONObject(err).optJSONObject("error")?.optString("message") } catch(e: Throwable) { null } ?: "HTTP ${response.code}").take(250))
                    }
                }
                "openrouter" -> {
                    val key = apiKey?.takeIf { it.isNotBlank() } ?: settings.openRouterApiKey
                    val cleanKey = key.trim().replace("\n", "").replace("\r", "")
                    require(cleanKey.isNotBlank()) { "OpenRouter API key is empty" }
                    viewModel.repo.update { it.copy(openRouterApiKey = cleanKey) }

                    val builder = Request.Builder()
                    // OpenRouter is checked against its key endpoint rather than a model list.
                    builder.url("https://openrouter.ai/api/v1/auth/key")
                    builder.header("Authorization", "Bearer $cleanKey")
                    val request = builder.build()
                    val response = viewModel.httpClient.newCall(request).execute()
                    val latency = System.currentTimeMillis() - startTime

                    if (response.isSuccessful) {
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders + "openrouter") }
                        response.close()
                        PingSuccess(latency)
                    } else {
                        val err = response.body?.string() ?: ""
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders - "openrouter") }
                        ErrorState((try { JSONObject(err).optJSONObject("error")?.optString("message") } catch(e: Throwable) { null } ?: "HTTP ${response.code}").take(250))
                    }
                }
                "gemini", "google" -> {
                    val key = apiKey?.takeIf { it.isNotBlank() } ?: settings.geminiApiKey
                    // Unlike the other branches, this also removes every space, inner ones
                    // included, so "AI za 12" becomes "AIza12".
                    val cleanKey = key.trim()
                        .replace("\n", "")
                        .replace("\r", "")
                        .replace(" ", "")
                    require(cleanKey.isNotBlank()) { "Google Gemini API key is empty" }
                    viewModel.repo.update { it.copy(geminiApiKey = cleanKey) }

                    val builder = Request.Builder()
                    // The key goes both in the query string and in the header.
                    builder.url("https://generativelanguage.googleapis.com/v1beta/models?key=$cleanKey")
                    builder.header("x-goog-api-key", cleanKey)
                    builder.get()
                    val request = builder.build()
                    val response = viewModel.httpClient.newCall(request).execute()
                    val latency = System.currentTimeMillis() - startTime

                    if (response.isSuccessful) {
                        // Both aliases are recorded under "gemini" in enabledProviders.
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders + "gemini") }
                        response.close()
                        PingSuccess(latency)
                    } else {
                        val err = response.body?.string() ?: ""
                        viewModel.repo.update { it.copy(enabledProviders = it.enabledProviders - "gemini") }
                        // Falls back to the raw body, and only to the status code when the body is blank.
                        ErrorState((try { JSONObject(err).optJSONObject("error")?.optString("message") } catch(e: Throwable) { null } ?: err.ifBlank { "HTTP ${response.code}" }).take(250))
                    }
                }
                else -> throw IllegalArgumentException("Unknown provider: $provider")
            }
        }

        // Runs only for thrown exceptions; HTTP error statuses already returned ErrorState inside
        // the block.
        return result.getOrElse { e ->
            val saveKey = if (provider == "gemini" || provider == "google") "google" else provider
            viewModel.repo.update {
                // An unknown provider hits else and leaves the state unchanged.
                when (saveKey) {
                    "anthropic" -> it.copy(anthropicModels = emptyList())
                    "openai" -> it.copy(latestOpenAiModels = emptyList())
                    "groq" -> it.copy(groqModels = emptyList())
                    "deepseek" -> it.copy(deepSeekModels = emptyList())
                    "openrouter" -> it.copy(openRouterModels = emptyList())
                    "google" -> it.copy(googleModels = emptyList())
                    else -> it
                }
            }
            // A require failure yields e.g. "Groq API key is empty"; this text is not capped at
            // 250 like the HTTP path.
            ErrorState(e.localizedMessage ?: "Connection failed")
        }
    }

    /**
     * Moves the email dialog back to the pending password reset step and clears that step's input.
     */
    fun resetPasswordFlow(
        setSyncDialogType: (SyncDialogType) -> Unit,
        setEmailDialogStep: (EmailDialogStep) -> Unit,
        setPasswordResetPassword: (String) -> Unit,
        setPasswordResetOtp: (String) -> Unit,
        state: AccountUiState
    ) {
        // A verified OTP takes precedence over a pending reset; if neither flag is set, no setter
        // is called and the dialog stays as it is.
        if (state.isPasswordResetOtpVerified) {
            setSyncDialogType(SyncDialogType.EMAIL)
            setEmailDialogStep(EmailDialogStep.FORGOT_PW_PASSWORD)
            // Only the new password is cleared, since the OTP step is already done.
            setPasswordResetPassword("")
        } else if (state.isPasswordResetPending) {
            setSyncDialogType(SyncDialogType.EMAIL)
            setEmailDialogStep(EmailDialogStep.FORGOT_PW_OTP)
            // Clears the OTP so the user re-enters it on returning to that step.
            setPasswordResetOtp("")
        }
    }
}
