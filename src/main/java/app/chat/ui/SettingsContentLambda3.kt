/*
 * One callback class whose seven untyped fields are reinterpreted per kind. Kind 0 handles a home
 * tab pick, kinds 1 to 5 fill a lazy-list scope with keyed rows and sections, kind 6 starts a
 * purchase restore, and any other kind runs a placement loop. The secondary constructors reorder
 * their typed arguments into the slots that kinds 6, 4 and 1 later cast back, so each slot must
 * match the casts in invoke. State and IntRef values are read at invoke time, so each call sees
 * their current contents.
 */
package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.layout.Placeable
import app.notebook.ui.EntryRowContent
import app.notebook.ui.ItemKeyFunction
import app.notebook.ui.NotebookDetailUiState
import app.chat.ui.SectionContent
import app.settings.RestoreResultHandler
import app.settings.builtInProviders
import app.theme.AppUiColors
import app.ui.models.HuggingFaceBrowserUiState
import app.ui.models.ItemRowContent
import app.ui.models.LoadMoreContent
import app.ui.models.ModelRowContent
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import kotlin.jvm.internal.Ref

/** Shared callback picked by [kind]: tab selection, lazy list content, purchase restore and box placement. */
class ContentCallback(
    private val subject: Any?,
    private val handler: Any?,
    private val state: Any?,
    private val extra: Any?,
    private val aux: Any?,
    private val target: Any?,
    private val kind: Int,
) : (Any?) -> Unit {

    /**
     * Maps to kind 6: viewModel goes into subject, onMessage into handler, busy into state, input
     * into extra, dialog into aux and context into target.
     */
    constructor(
        viewModel: SubscriptionViewModel,
        busy: MutableState<*>,
        input: MutableState<*>,
        onMessage: Function1<*, *>,
        context: Context,
        dialog: MutableState<*>,
    ) : this(viewModel, onMessage, busy, input, dialog, context, 6)

    /**
     * Maps to kind 4: clipboard becomes handler, the selected and pending states take state and
     * extra, and coroutineScope and context go to aux and target.
     */
    constructor(
        items: List<*>,
        clipboard: ClipboardManager,
        coroutineScope: ic.e_2,
        context: Context,
        selectedState: MutableState<*>,
        pendingState: MutableState<*>,
    ) : this(items, clipboard, selectedState, pendingState, coroutineScope, context, 4)

    /**
     * Maps to kind 1: viewModel lands in subject and browserState in state, so the branch can read
     * models and nextCursor from it, while colors and onLoadMore fill aux and target.
     */
    constructor(
        browserState: MutableState<*>,
        viewModel: ModelManagerViewModel,
        onOpen: Function1<*, *>,
        onAction: Function2<*, *, *>,
        colors: AppUiColors,
        onLoadMore: Function0<*>,
    ) : this(viewModel, onOpen, browserState, onAction, colors, onLoadMore, 1)

    /**
     * Each field is cast to the type its kind expects. A field placed in the wrong slot, or a
     * receiver of another type, fails with ClassCastException at invoke rather than at
     * construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                val tab = receiver as HomeTab
                val menuOpen = state as MutableState<Boolean>
                // The open menu is closed on every pick, including a pick that is turned into the
                // upgrade prompt.
                if (menuOpen.value) {
                    menuOpen.value = false
                }
                // Image studio needs a tier that allows it; otherwise the upgrade prompt is shown.
                if (tab == HomeTab.Imagine && !((extra as MutableState<*>).value as SubscriptionTier).canUseImageStudio()) {
                    (aux as MutableState<Boolean>).value = true
                } else {
                    (target as MutableState<Any?>).value = tab
                }
                // These two steps also run on every pick, whether the tab was switched or blocked.
                // A null subject skips only the a() call.
                val keyboard = subject as u1.o2_2?
                if (keyboard != null) {
                    (keyboard as u1.o1_2).a()
                }
                c1.e_2.a(handler as c1.e_2)
            }
            // models is read once, so the count passed to scope.U and the list handed to
            // ModelRowContent come from the same snapshot. With 0 models the count is 0.
            1 -> {
                val scope = receiver as y.e_2
                val browserState = state as MutableState<HuggingFaceBrowserUiState>
                val models = browserState.value.models
                val viewModel = subject as ModelManagerViewModel
                val onOpen = handler as Function1<*, *>
                val onAction = extra as Function2<*, *, *>
                val size = models.size
                val key = ListItemKey(9, models)
                val type = ListItemKey(10, models)
                val row = ModelRowContent(models, viewModel, onOpen, onAction, 0)
                scope.U(size, key, type, u0.a_2(true, -1091073711, row))
                // The load-more content is passed only while nextCursor is non-null. For example,
                // with a null nextCursor only the model rows are passed.
                if (browserState.value.nextCursor != null) {
                    val loadMore = LoadMoreContent(aux as AppUiColors, target as Function0<*>, browserState, 0)
                    y.e_2.T(scope, "hugging_face_load_more", u0.a_2(true, 1260092407, loadMore))
                }
            }
            2 -> {
                val scope = receiver as y.e_2
                val items = subject as List<*>
                val colors = handler as AppUiColors
                val notebookState = state as NotebookDetailUiState
                val uiHost = extra as u1.j1_2
                val onAction = aux as Function2<*, *, *>
                val query = target as String
                // The count and both key functions come from the one items list, so they share its
                // indices. items also fills two parameters of ItemRowContent.
                val size = items.size
                val key = ListItemKey(29, items)
                val type = ItemKeyFunction(0, items)
                val row = ItemRowContent(items, colors, notebookState, items, uiHost, onAction, query)
                scope.U(size, key, type, u0.a_2(true, -632812321, row))
            }
            3 -> {
                val scope = receiver as y.e_2
                val colors = state as AppUiColors
                val tools = SectionContent(colors, 9, extra as Function1<*, *>)
                y.e_2.T(scope, "tools_section", u0.a_2(true, 980876220, tools))
                val notebook = subject as Notebook
                // The tools section is always passed, and the history section only when notes
                // exist or loading is in progress. For example, an empty notebook that is not
                // loading gets only tools.
                if (!notebook.notes.isEmpty() || (handler as NotebookDetailUiState).isLoading) {
                    val history = a0.o0_2(colors, notebook, aux as Function1<*, *>, target as Function1<*, *>, 4)
                    y.e_2.T(scope, "history_section", u0.a_2(true, 2037888321, history))
                }
            }
            4 -> {
                val scope = receiver as y.e_2
                val items = subject as List<*>
                val clipboard = handler as ClipboardManager
                val coroutineScope = aux as ic.e_2
                val context = target as Context
                val selectedState = state as MutableState<*>
                val pendingState = extra as MutableState<*>
                // This works like kind 2, but uses ItemKeyFunction 8 and 9, and each row gets the
                // clipboard, scope, context and both states through EntryRowContent variant 2.
                val size = items.size
                val key = ItemKeyFunction(8, items)
                val type = ItemKeyFunction(9, items)
                val row = EntryRowContent(items, clipboard, coroutineScope, context, selectedState, pendingState, 2)
                scope.U(size, key, type, u0.a_2(true, -632812321, row))
            }
            5 -> {
                val scope = receiver as y.e_2
                val colors = target as AppUiColors
                val providers = builtInProviders
                val viewModel = subject as CloudProvidersViewModel
                val onMessage = handler as Function1<*, *>
                val context = state as Context
                val settings = extra as State<CloudSettings>
                val busy = aux as State<*>
                // The order is fixed: built-in provider rows come first. The header and custom
                // rows follow only when customProviders is non-empty, and the add button comes
                // last in every case.
                val size = providers.size
                val key = ItemKeyFunction(10, providers)
                val type = ItemKeyFunction(11, providers)
                val row = EntryRowContent(providers, viewModel, onMessage, context, settings, busy, 3)
                scope.U(size, key, type, u0.a_2(true, -632812321, row))
                if (!settings.value.customProviders.isEmpty()) {
                    val header = HeaderContent(colors, 9)
                    y.e_2.T(scope, "custom_providers_header", u0.a_2(true, 833971186, header))
                    val customProviders: List<CustomCloudProvider> = settings.value.customProviders
                    val customSize = customProviders.size
                    val customKey = ItemKeyFunction(12, customProviders)
                    val customType = ItemKeyFunction(13, customProviders)
                    val customRow = ProviderRowContent(customProviders, viewModel, onMessage, context, busy, 1)
                    scope.U(customSize, customKey, customType, u0.a_2(true, -632812321, customRow))
                }
                val addButton = SectionContent(colors, 12, viewModel)
                y.e_2.T(scope, "add_custom_btn", u0.a_2(true, 163464941, addButton))
            }
            6 -> {
                // The receiver is only cast and is never otherwise used.
                receiver as f0.p0_2
                val input = extra as MutableState<String>
                val busy = state as MutableState<Boolean>
                // A true busy flag, or blank or whitespace-only input, makes this do nothing. busy
                // is set before restorePurchases runs, so another invoke in the meantime returns
                // early. Input is trimmed, so "  abc " is sent as "abc".
                if (!busy.value && !input.value.isBlank()) {
                    busy.value = true
                    (subject as SubscriptionViewModel).restorePurchases(
                        input.value.trim(),
                        RestoreResultHandler(handler as Function1<*, *>, target as Context, busy, aux as MutableState<*>, 0),
                    )
                }
            }
            else -> {
                // Kind 7 and any other unlisted value land here. placeables and measurables are
                // walked in step by index, so measurables needs at least as many entries as
                // placeables, and a null placeable throws on the cast. width and height are IntRef
                // holders, so their element values at placement time are used.
                val placementScope = receiver as r1.s0_2
                val placeables = subject as Array<Placeable?>
                val measurables = handler as List<*>
                val measureScope: r1.s_2 = state as r1.n0_2
                val width = extra as Ref.IntRef
                val height = aux as Ref.IntRef
                val policy = target as x.o_2
                var index = 0
                for (placeable in placeables) {
                    x.m_2.b(placementScope, placeable as Placeable, measurables[index] as r1.k0_2, measureScope.layoutDirection, width.element, height.element, policy.a)
                    index++
                }
            }
        }
    }
}
