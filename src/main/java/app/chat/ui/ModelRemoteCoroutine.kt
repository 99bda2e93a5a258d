/*
 * Runs one of six short tasks, chosen by label. They copy text into Compose state, launch two
 * child jobs, consume a model-manager operation message, save a notebook's title and description,
 * probe a cloud provider's model list, or fetch a page of GGUF search results. The slots first to
 * fourth hold each task's inputs, and the secondary constructors fix which slot holds what; labels
 * 2 and 3 use the primary constructor directly. Invoking with a CoroutineScope makes a fresh copy
 * through create and runs its body once. No body suspends, so each finishes, including any
 * blocking HTTP call, before invoke returns.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.settings.ErrorState
import app.settings.PingSuccess
import app.ui.models.ModelManagerScreenState
import app.ui.models.updateSearchQuery
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.domain.model.HuggingFaceSearchPage
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.notebook.NotebooksViewModel
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend blocks shared by the model manager, notebook and cloud provider screens;
 * [label] selects which block runs.
 */
@Suppress("UNCHECKED_CAST")
class ModelRemoteCoroutine(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    val fourth: Any?,
    completion: Continuation<*>?,
    private val label: Int
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Sets up the provider probe (label 4). The third slot stays empty until create stores the
     * scope there.
     */
    constructor(
        provider: CustomCloudProvider,
        model: CloudProvidersViewModel,
        providerId: String,
        completion: Continuation<*>?
    ) : this(provider, providerId, null, model, completion, 4)

    /**
     * Sets up the search (label 5): second is the page URL, third the query and fourth the
     * repository; create later puts the scope into first.
     */
    constructor(
        pageUrl: String?,
        repository: AIModelRepositoryImpl,
        query: String,
        completion: Continuation<*>?
    ) : this(null, pageUrl, query, repository, completion, 5)

    /**
     * Sets up label 0: the states go into first and fourth, and the two texts into second and
     * third.
     */
    constructor(
        text: String?,
        secondText: String?,
        textState: MutableState<String>,
        secondState: MutableState<String?>,
        completion: Continuation<*>?
    ) : this(textState, text, secondText, secondState, completion, 0)

    /**
     * Sets up label 1. Second is left free so that create can store the receiving scope there for
     * the launches.
     */
    constructor(
        target: o1.h0_2,
        source: f0.a1_2,
        store: h0.o0_2,
        completion: Continuation<*>?
    ) : this(source, null, target, store, completion, 1)

    /**
     * Copies this task with the new completion. For labels 1, 4 and 5, the receiver value is
     * stored in that label's free slot; labels 0, 2 and 3 ignore it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val coroutine = when (label) {
            0 -> ModelRemoteCoroutine(
                second as String?,
                third as String?,
                first as MutableState<String>,
                fourth as MutableState<String?>,
                completion
            )
            1 -> ModelRemoteCoroutine(third as o1.h0_2, first as f0.a1_2, fourth as h0.o0_2, completion)
                .also { it.second = value }
            2 -> ModelRemoteCoroutine(first, second, third, fourth, completion, 2)
            3 -> ModelRemoteCoroutine(first, second, third, fourth, completion, 3)
            4 -> ModelRemoteCoroutine(
                first as CustomCloudProvider,
                fourth as CloudProvidersViewModel,
                second as String,
                completion
            ).also { it.third = value }
            else -> ModelRemoteCoroutine(second as String?, fourth as AIModelRepositoryImpl, third as String, completion)
                .also { it.first = value }
        }
        return coroutine as Continuation<Unit>
    }

    /**
     * Labels 0 to 2 return Unit. Labels 3 to 5 pass on whatever the body returned: Unit for 3, a
     * PingSuccess or ErrorState for 4, and a HuggingFaceSearchPage for 5.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        val coroutine = create(scope, completion) as ModelRemoteCoroutine
        return when (label) {
            0, 1, 2 -> {
                coroutine.invokeSuspend(Result.success(Unit))
                Unit
            }
            else -> coroutine.invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * The result argument is never read; each branch reads only its own slots.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // A null or blank first text leaves both states unchanged; for example, "  "
                // writes nothing, even to the second state.
                val text = second as String?
                if (text != null && !text.isBlank()) {
                    (first as MutableState<String>).value = text
                    (fourth as MutableState<String?>).value = third as String?
                }
                return Unit
            }
            // Both jobs start as children of the receiving scope and run side by side. This block
            // returns without waiting for them.
            1 -> {
                val scope = second as CoroutineScope
                val target = third as o1.h0_2
                scope.launch(block = f0.e0_2(target, first as f0.a1_2, null, 0) as suspend CoroutineScope.() -> Unit)
                scope.launch(block = androidx.lifecycle.l0_2(target, fourth as h0.o0_2, null, 11) as suspend CoroutineScope.() -> Unit)
                return Unit
            }
            2 -> {
                // Nothing happens while the screen state has no operation message. Once one is
                // passed to updateSearchQuery, the view model is asked to clear it.
                val message = (first as MutableState<ModelManagerScreenState>).value.operationMessage
                if (message != null) {
                    val viewModel = second as ModelManagerViewModel
                    updateSearchQuery(third as ic.e_2, fourth as MutableState<String>, message)
                    viewModel.clearOperationMessage()
                }
                return Unit
            }
            3 -> {
                val viewModel = first as NotebooksViewModel
                // An unknown notebook id is ignored silently; otherwise only the title and
                // description change, and all other fields are copied.
                val notebook = viewModel.notebookRepo.getNotebook(second as String)
                if (notebook != null) {
                    viewModel.notebookRepo.updateNotebook(
                        notebook.copy(title = third as String, description = fourth as String)
                    )
                }
                return Unit
            }
            4 -> {
                val provider = first as CustomCloudProvider
                val model = fourth as CloudProvidersViewModel
                val providerId = second as String
                // Any exception inside the probe, such as a network failure, lands in getOrElse.
                // There the provider's stored state is updated and an ErrorState is returned.
                return runCatching {
                    val startedAt = System.currentTimeMillis()
                    var url = provider.baseUrl.trim().removeSuffix("/")

                    url = if (url.endsWith("/models")) {
                        url
                    } else {
                        // A chat endpoint is turned into its sibling models endpoint:
                        // ".../v1/chat/completions" becomes ".../v1/models". Every other URL, with
                        // or without /v1, gets /models appended.
                        if (url.endsWith("/chat/completions")) {
                            url.removeSuffix("/chat/completions") + "/models"
                        } else {
                            if (url.endsWith("/v1")) {
                                url + "/models"
                            } else {
                                url + "/models"
                            }
                        }
                    }

                    val requestBuilder = Request.Builder()
                    requestBuilder.url(url)

                    // Line breaks inside the key are removed because header values may not contain
                    // them. A blank key sends no Authorization header at all.
                    val apiKey = provider.apiKey.trim().replace("\n", "").replace("\r", "")
                    if (!apiKey.isBlank()) {
                        requestBuilder.header("Authorization", "Bearer $apiKey")
                    }

                    val response = model.httpClient.newCall(requestBuilder.build()).execute()
                    val body = response.body
                    // Elapsed time counts from before the request to the point where execute
                    // returns, before the body is read.
                    val elapsed = System.currentTimeMillis() - startedAt

                    if (response.isSuccessful) {
                        val text = body?.string() ?: ""
                        val models = ArrayList<String>()
                        // Parse errors are swallowed here. The list keeps any ids added before the
                        // failure, or stays empty, and the probe still counts as a success.
                        runCatching {
                            val json = JSONObject(text)
                            // The "data" array is tried first and "models" is the fallback.
                            var array = json.optJSONArray("data")
                            if (array == null) {
                                array = json.optJSONArray("models")
                            }
                            if (array != null) {
                                for (index in 0 until array.length()) {
                                    // An object element gives its "id"; a plain string element is
                                    // taken as the id itself. Blank results are skipped.
                                    val id = array.optJSONObject(index)?.optString("id") ?: array.optString(index)
                                    if (id != null && !id.isBlank()) {
                                        models.add(id.trim())
                                    }
                                }
                            }
                        }
                        model.repo.update(a0.n1_2(providerId, 22, models))
                        PingSuccess(elapsed)
                    } else {
                        val text = body?.string() ?: ""
                        model.repo.update(k0.h(providerId, 3))
                        // The message comes from the body's error object when there is one.
                        // Otherwise the detail is the status line plus the first 100 characters of
                        // the body, such as "HTTP 401: Unauthorized". Either way it is cut to 250
                        // characters.
                        val message = runCatching {
                            JSONObject(text).optJSONObject("error")?.optString("message")
                        }.getOrNull()
                        val detail = message ?: ("HTTP ${response.code}: " + text.take(100))
                        ErrorState(detail.take(250))
                    }
                }.getOrElse { error ->
                    model.repo.update(k0.h(providerId, 4))
                    // If the exception has no localized message, the generic text is used.
                    ErrorState(error.localizedMessage ?: "Connection failed")
                }
            }
            else -> {
                val repository = fourth as AIModelRepositoryImpl
                val pageUrl = second as String?

                val url: HttpUrl = if (pageUrl != null) {
                    // A page URL is accepted only over https, on huggingface.co and under
                    // /api/models; anything else, or a URL that fails to parse, throws
                    // IOException.
                    pageUrl.toHttpUrlOrNull()
                        ?.takeIf { it.isHttps && it.host == "huggingface.co" && it.encodedPath.startsWith("/api/models") }
                        ?: throw IOException("Invalid Hugging Face results page.")
                } else {
                    // A first page is sorted by downloads in descending order and holds at most 30
                    // GGUF repositories.
                    val urlBuilder = HttpUrl.Builder()

                    urlBuilder.scheme("https")

                    urlBuilder.host("huggingface.co")

                    urlBuilder.addPathSegments("api/models")

                    urlBuilder.addQueryParameter("filter", "gguf")

                    urlBuilder.addQueryParameter("sort", "downloads")

                    urlBuilder.addQueryParameter("direction", "-1")

                    urlBuilder.addQueryParameter("limit", "30")

                    urlBuilder.addQueryParameter("full", "true")

                    // The query is trimmed, and the search parameter is sent only when something
                    // remains; "  llama " sends search=llama.
                    val search = (third as String).trim().takeIf { it.isNotEmpty() }
                    if (search != null) {
                        urlBuilder.addQueryParameter("search", search)
                    }

                    urlBuilder.build()
                }

                val requestBuilder = Request.Builder()

                requestBuilder.url(url)

                requestBuilder.header("Accept", "application/json")

                requestBuilder.header("User-Agent", "PangolinAI-Android/1.0")

                val response = repository.okHttpClient.newCall(requestBuilder.build()).execute()
                // The response is closed when the block ends, including when it throws.
                return response.use {
                    if (!response.isSuccessful) {
                        throw IOException(repository.httpDownloadError(response.code))
                    }

                    // An empty or non-array body, including a missing body read as "", becomes an
                    // IOException that keeps the parse error as its cause.
                    val array = runCatching { JSONArray(response.body?.string() ?: "") }
                        .getOrElse { throw IOException("Hugging Face returned invalid search results.", it) }

                    val models = buildList {
                        for (index in 0 until array.length()) {
                            val item = array.optJSONObject(index) ?: continue

                            // The "_id" field is used only when "id" is blank. An id without a
                            // slash is not a repository path, so the item is dropped.
                            var id = item.optString("id")
                            if (id.isBlank()) {
                                id = item.optString("_id")
                            }
                            val repoId = id.takeIf { it.contains('/') } ?: continue

                            val siblings = item.optJSONArray("siblings")
                            // Number of GGUF files listed for the repository
                            val ggufCount = (0 until (siblings?.length() ?: 0)).count { sibling ->
                                siblings?.optJSONObject(sibling)?.optString("rfilename")
                                    ?.endsWith(".gguf", ignoreCase = true) == true
                            }

                            // Repositories without any ".gguf" file, matched regardless of case,
                            // are left out of the page.
                            if (ggufCount != 0) {
                                val gated = item.opt("gated")
                                var author = item.optString("author")
                                if (author.isBlank()) {
                                    // With no author field, the owner comes from the id, and the
                                    // name is everything after the first slash: "org/model-GGUF"
                                    // gives "org" and "model-GGUF".
                                    author = repoId.substringBefore('/', repoId)
                                }
                                val name = repoId.substringAfter('/', repoId)
                                val downloads = item.optLong("downloads", 0L)
                                val likes = item.optLong("likes", 0L)
                                val lastModified = item.optString("lastModified").takeIf { !it.isBlank() }
                                val pipelineTag = item.optString("pipeline_tag").takeIf { !it.isBlank() }
                                // Gated is true for a boolean true or for any string other than
                                // "false"; for example, "auto" counts as gated.
                                val isGated = gated == true || (gated is String && gated != "false")
                                add(
                                    HuggingFaceModelSummary(
                                        repoId, author, name, downloads, likes,
                                        lastModified, pipelineTag, isGated, ggufCount
                                    )
                                )
                            }
                        }
                    }
                    // The Link header is passed to nextLinkUrl, and the result is stored with the
                    // models as the page's next URL.
                    HuggingFaceSearchPage(models, repository.nextLinkUrl(response.header("Link")))
                }
            }
        }
    }
}
