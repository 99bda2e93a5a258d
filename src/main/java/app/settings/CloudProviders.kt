/*
 * Renders the cloud provider settings screen: a scrolling list with one setup card per built-in
 * template, then one editable card per user-defined provider, then an add row, with a one-time tip
 * dialog laid over it. Data flows one way: the screen collects settings and test states from
 * CloudProvidersViewModel and passes plain values into the cards, which hold no provider data of
 * their own. The cards report edits, tests, connects and deletes back through callbacks that reach
 * the view model. A built-in card's connect press goes through toggleProvider, which either clears
 * the verified flag or runs a test and sets the flag on success, using the setter and clearer
 * pairs in verifiedEdits. Failed tests show on the card as text from toFriendlyErrorMessage, which
 * maps raw error text to localized messages.
 */
package app.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.IconButtonShape as ButtonShape
import app.chat.prompt.EndpointValidator
import app.chat.prompt.InvalidResult
import app.chat.prompt.WarningResult
import app.ui.components.AppIconButton
import app.dialog.ModalDialogs
import app.animation.FeatureIntroItem
import app.ui.components.ScreenBackdrop as ScreenBackground
import app.theme.AppColors
import app.ui.components.pressScale
import com.veldafen.ai.presentation.settings.CloudProviderType
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import kotlinx.coroutines.launch

/**
 * Six fixed templates, shown as the built-in cards in list order. Each id is also the key into
 * settings.apiKeys, settings.verifiedProviders, the test-state map and verifiedEdits. So a new
 * template needs a matching verifiedEdits entry, or toggleProvider throws. Any id other than
 * "google" also needs a CloudProviderType entry with that id, or providerType throws. apiKeyUrl is
 * only handed to onAction when the card's get-key button is pressed. The model names are only
 * shown as chips.
 */
val providers = listOf(
    CloudProviderUiModel(
        id = "openai",
        name = "OpenAI",
        models = listOf("GPT-4o", "GPT-4o-mini", "GPT-4-Turbo"),
        apiKeyUrl = "https://platform.openai.com/api-keys"
    ),
    CloudProviderUiModel(
        id = "anthropic",
        name = "Anthropic",
        models = listOf("Claude 3.5 Sonnet", "Claude 3 Haiku", "Claude 3.7 Sonnet"),
        apiKeyUrl = "https://console.anthropic.com/settings/keys"
    ),
    CloudProviderUiModel(
        id = "google",
        name = "Google",
        models = listOf("Gemini 3.6 Flash"),
        apiKeyUrl = "https://aistudio.google.com/app/apikey"
    ),
    CloudProviderUiModel(
        id = "groq",
        name = "Groq",
        models = listOf("Llama 3.3 70B", "Mixtral 8x7B"),
        apiKeyUrl = "https://console.groq.com/keys"
    ),
    CloudProviderUiModel(
        id = "deepseek",
        name = "DeepSeek",
        models = listOf("DeepSeek V3", "DeepSeek R1"),
        apiKeyUrl = "https://platform.deepseek.com/api_keys"
    ),
    CloudProviderUiModel(
        id = "openrouter",
        name = "OpenRouter",
        models = listOf("Auto (Best Available)", "Claude / GPT Router"),
        apiKeyUrl = "https://openrouter.ai/keys"
    )
)

/**
 * Hosts the screen. onBack is bound to the header's back button, and onAction receives a built-in
 * template's apiKeyUrl when its get-key button is pressed. The view model defaults to the
 * Hilt-provided instance for the current navigation entry, so a caller can pass its own instead.
 */
@Composable
fun CloudProvidersScreen(
    onBack: () -> Unit,
    onAction: (String) -> Unit,
    viewModel: CloudProvidersViewModel = hiltViewModel()
) {
    val colors = AppColors.currentAppColors()
    // Collected as Compose state, so every settings emission recomposes the list with the new
    // keys, flags and custom providers. Built-in cards read apiKeys and verifiedProviders by
    // template id, and a template with no stored key gets an empty field through orEmpty.
    val settings by viewModel.settings.collectAsState()
    // Test state, isTesting and latencyOf are keyed by the template id for built-in cards and by
    // "custom:" and the provider id for custom ones.
    val testStates by viewModel.testStates.collectAsState()

    // Captured by the toast lambda, the onboarding manager and the callbacks built for each card,
    // so they all use the screen's context.
    val context = LocalContext.current
    // The test, connect and delete results of the cards' actions show as toasts.
    val toast: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    // Remembered so the manager is built once while the screen stays composed. The mutableStateOf
    // inside remember reads shouldShowTip only on first composition, so after that only dismissTip
    // changes showTip.
    val onboardingManager = remember { OnboardingManager(context) }
    var showTip by remember { mutableStateOf(onboardingManager.shouldShowTip("cloud_providers")) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
    ) {
        // Drawn first inside the Box, so the header and the list paint over it.
        ScreenBackground(Modifier.fillMaxSize())
        Column(modifier = Modifier.fillMaxSize()) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIconButton(
                    onClick = onBack,
                    shape = ButtonShape.Round,
                    contentDescription = stringResource(R.string.btn_back)
                ) {
                    Icon(
                        painterResource(R.drawable.ic_lucide_arrow_left),
                        contentDescription = null,
                        tint = colors.text
                    )
                }
                Text(
                    stringResource(R.string.cloud_providers_title),
                    color = colors.text,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // imePadding shrinks the list while the keyboard is open, so the custom cards'
            // bring-into-view requests can scroll a focused field into the space left above it.
            // The bottom content padding is the navigation bar inset plus 80 dp, so the last item,
            // the add row, can scroll clear of the bottom edge.
            LazyColumn(
                state = rememberLazyListState(),
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .padding(horizontal = 16.dp),
                contentPadding = PaddingValues(
                    top = 4.dp,
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 80.dp
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Built-in provider templates
                items(providers) { template ->
                    ProviderSetupCard(
                        provider = template,
                        apiKey = settings.apiKeys[template.id].orEmpty(),
                        isVerified = template.id in settings.verifiedProviders,
                        isTesting = viewModel.isTesting(template.id),
                        latency = viewModel.latencyOf(template.id),
                        testState = testStates[template.id],
                        onApiKeyChange = { key -> viewModel.onProviderConfigChanged(providerType(template.id)) { it.copy(apiKey = key) } },
                        onTest = { viewModel.testProvider(template.id, onResult = CloudProviderToastCallback(toast, context, template, 0)) },
                        onGetApiKey = { onAction(template.apiKeyUrl) },
                        onConnect = { viewModel.toggleProvider(template, CloudProviderToastCallback(toast, context, template, 1)) }
                    )
                }

                // User-defined providers under their header, then the item that adds one, always last.
                if (settings.customProviders.isNotEmpty()) item(key = "custom_providers_header") {
                    // Emitted only when at least one custom provider exists. It has a fixed key,
                    // so it keeps its identity as providers are added or removed around it.
                    Text(
                        stringResource(R.string.cloud_providers_custom_header),
                        modifier = Modifier.padding(start = 10.dp, top = 8.dp, bottom = 2.dp),
                        color = colors.text3,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.8.sp
                    )
                }
                // Compose requires keys in a lazy list to be unique, so two custom providers
                // sharing an id would break this list. The "custom:" prefix also keeps these keys
                // apart from the fixed header and add-row keys.
                items(settings.customProviders, key = { "custom:" + it.id }) { provider ->
                    ProviderCard(
                        provider = provider,
                        isTesting = viewModel.isTesting("custom:" + provider.id),
                        latency = viewModel.latencyOf("custom:" + provider.id),
                        testState = testStates["custom:" + provider.id],
                        onProviderChange = CustomCloudProviderHandler(viewModel, provider, 0),
                        onAddModel = { viewModel.addModelToCustomProvider(provider.id, it) },
                        onRemoveModel = CustomCloudProviderHandler(viewModel, provider, 1),
                        onTest = CloudProviderActionLambda(viewModel, provider, context, toast, 0),
                        onDelete = CloudProviderActionLambda(viewModel, provider, context, toast, 1),
                        onConnect = CloudProviderActionLambda(viewModel, provider, context, toast, 2)
                    )
                }
                // Always emitted, after every card. A tap calls addCustomProvider, and the list
                // then shows whatever settings.customProviders holds once the view model has
                // updated it.
                item(key = "add_custom_btn") {
                    Text(
                        stringResource(R.string.cloud_providers_add_custom),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(colors.surface)
                            .clickable(role = Role.Button) { viewModel.addCustomProvider() }
                            .padding(16.dp),
                        color = colors.accent,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // Shared by both dialog callbacks. It records the dismissal with the manager under the
        // same "cloud_providers" tag that shouldShowTip was asked about, and clearing showTip
        // hides the dialog at once.
        val dismissTip = {
            onboardingManager.dismissTip("cloud_providers")
            showTip = false
        }
        // Visibility follows showTip alone. Picking either feature item and pressing the action
        // button both run dismissTip, so any interaction with the tip closes it for good.
        ModalDialogs.ModalDialog(
            isVisible = showTip,
            iconId = R.drawable.ic_lucide_cloud,
            headerText = stringResource(R.string.tip_cloud_providers_title),
            subHeaderText = stringResource(R.string.tip_cloud_providers_desc),
            footerText = "",
            actionLabel = stringResource(R.string.tip_got_it),
            options = listOf(
                FeatureIntroItem(
                    icon = R.drawable.ic_lucide_key_round,
                    title = stringResource(R.string.intro_cloud_providers_f1_title),
                    description = stringResource(R.string.intro_cloud_providers_f1_desc)
                ),
                FeatureIntroItem(
                    icon = R.drawable.ic_lucide_shield_check,
                    title = stringResource(R.string.intro_cloud_providers_f2_title),
                    description = stringResource(R.string.intro_cloud_providers_f2_desc)
                )
            ),
            onOptionSelected = dismissTip,
            onAction = dismissTip
        )
    }
}

/** The settings' provider behind a built-in card id; the Google card is the gemini provider. */
private fun providerType(id: String): String =
    (if (id == "google") CloudProviderType.GEMINI else CloudProviderType.entries.first { it.id == id }).name

/** A built-in card's verified-flag setter and clearer by card id (the Google card's tags both "google" and "gemini"). */
private val verifiedEdits = mapOf(
    "openai" to (CloudSettingsMappers.openAiVerifiedSetter to CloudSettingsMappers.openAiVerifiedClearer),
    "anthropic" to (CloudSettingsMappers.anthropicVerifiedSetter to CloudSettingsMappers.anthropicVerifiedClearer),
    "google" to (CloudSettingsMappers.geminiVerifiedSetter to CloudSettingsMappers.geminiVerifiedClearer),
    "groq" to (CloudSettingsMappers.groqVerifiedSetter to CloudSettingsMappers.groqVerifiedClearer),
    "deepseek" to (CloudSettingsMappers.deepSeekVerifiedSetter to CloudSettingsMappers.deepSeekVerifiedClearer),
    "openrouter" to (CloudSettingsMappers.openRouterVerifiedSetter to CloudSettingsMappers.openRouterVerifiedClearer),
)

/**
 * The connect button of a built-in card: a verified provider is disconnected; any other is tested
 * (the test switches it on when it answers) and then marked verified; [onResult] gets the result.
 */
private fun CloudProvidersViewModel.toggleProvider(template: CloudProviderUiModel, onResult: (SettingOptions) -> Unit) {
    val id = template.id
    // getValue throws NoSuchElementException for an id with no entry, so only ids present in
    // verifiedEdits may reach this function.
    val (setVerified, clearVerified) = verifiedEdits.getValue(id)
    // The verified state is read from the settings flow's current value at the moment of the
    // press, not from the value the card was last drawn with. The decision therefore uses the
    // latest stored settings.
    if (id in settings.value.verifiedProviders) updateSettings(clearVerified as (CloudSettings) -> CloudSettings)
    else testProvider(id) { result ->
        if (result is PingSuccess) updateSettings(setVerified as (CloudSettings) -> CloudSettings)
        // Runs for every test outcome, success or failure. On success it runs after the verified
        // flag has been set. The disconnect branch above never calls onResult, so no result is
        // reported when disconnecting.
        onResult(result)
    }
}

/**
 * Editable card for one user-defined provider. Every field edit sends a full copy of provider,
 * with one field changed, to onProviderChange. The fields display provider's values, so typed text
 * appears only after the caller stores the copy and recomposes the card with it. Model additions
 * and removals, tests, deletion and connecting are all passed out through the other callbacks.
 * Only the key visibility flag and the unsent model name are local state.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
private fun ProviderCard(
    provider: CustomCloudProvider,
    isTesting: Boolean,
    latency: Long?,
    testState: CloudTestResult?,
    onProviderChange: (CustomCloudProvider) -> Unit,
    onAddModel: (String) -> Unit,
    onRemoveModel: (String) -> Unit,
    onTest: () -> Unit,
    onDelete: () -> Unit,
    onConnect: () -> Unit
) {
    val colors = AppColors.currentAppColors()
    val context = LocalContext.current
    // Scope for the bringIntoView calls, which suspend and so cannot run directly inside a focus
    // callback.
    val scope = rememberCoroutineScope()
    // Both values are held with remember, so they reset whenever the card leaves composition, for
    // example when it scrolls out of the lazy list and back.
    var showKey by remember { mutableStateOf(false) }
    var newModel by remember { mutableStateOf("") }
    // One requester per focusable field. On focus, each one asks the enclosing scrollable list to
    // scroll the node it is attached to into view.
    val nameRequester = remember { BringIntoViewRequester() }
    val baseUrlRequester = remember { BringIntoViewRequester() }
    val apiKeyRequester = remember { BringIntoViewRequester() }
    val newModelRequester = remember { BringIntoViewRequester() }

    // clip comes before background, so the rounded shape also cuts the fill. Padding comes last
    // and only insets the children, which are spaced 10 dp apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.card)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight with fill = false caps the name column at the space left beside the delete
            // button without stretching it to fill that space.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .padding(end = 8.dp)
            ) {
                // The name requester sits on the text field itself. The other fields attach theirs
                // to the surrounding 40 dp box, so the whole box is scrolled into view, not just
                // the text.
                BasicTextField(
                    value = provider.name,
                    onValueChange = { onProviderChange(provider.copy(name = it)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .bringIntoViewRequester(nameRequester)
                        .onFocusChanged { if (it.isFocused) scope.launch { nameRequester.bringIntoView() } },
                    textStyle = TextStyle(
                        color = colors.text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 22.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.Both
                        )
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.accent),
                    decorationBox = { innerTextField ->
                        Box {
                            // The placeholder is drawn only while the name is empty.
                            // innerTextField is called in every case, as BasicTextField's
                            // decoration box requires, so the editable text and cursor are always
                            // present.
                            if (provider.name.isEmpty()) {
                                Text("Name", color = colors.text2, fontSize = 16.sp)
                            }
                            innerTextField()
                        }
                    }
                )
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Icon, tint and text all follow provider.isVerified, so the custom card's
                    // status comes from the stored provider, not from the last test result.
                    Icon(
                        painterResource(
                            if (provider.isVerified) R.drawable.ic_lucide_wifi else R.drawable.ic_lucide_wifi_off
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (provider.isVerified) Color(0xFF30D158) else colors.text2
                    )
                    // Latency appears only when the provider is verified and latencyOf returned a
                    // value. For example, verified with 120 gives the latency string filled with
                    // 120, verified with null gives the plain connected string, and unverified
                    // ignores latency entirely.
                    Text(
                        text = if (provider.isVerified) {
                            if (latency != null) stringResource(R.string.cloud_providers_connected_latency, latency)
                            else stringResource(R.string.cloud_providers_connected)
                        } else {
                            stringResource(R.string.cloud_providers_not_connected)
                        },
                        color = if (provider.isVerified) Color(0xFF30D158) else colors.text2,
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }
            }

            // clickable emits its presses into deleteInteraction, which is also handed to
            // pressScale. indication is null, so no ripple is drawn. A tap calls onDelete straight
            // away, with no confirmation step in this card.
            val deleteInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .pressScale(0.88f, deleteInteraction)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(
                        interactionSource = deleteInteraction,
                        indication = null,
                        role = Role.Button,
                        onClick = onDelete
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painterResource(R.drawable.ic_lucide_trash_2),
                    contentDescription = stringResource(R.string.btn_delete),
                    modifier = Modifier.size(15.dp),
                    tint = colors.danger
                )
            }
        }

        // Base URL
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .bringIntoViewRequester(baseUrlRequester)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.surface)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Each edit changes provider.baseUrl, which is the remember key of urlWarning below,
            // so the warning is recomputed after every stored edit.
            BasicTextField(
                value = provider.baseUrl,
                onValueChange = { onProviderChange(provider.copy(baseUrl = it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { if (it.isFocused) scope.launch { baseUrlRequester.bringIntoView() } },
                textStyle = TextStyle(
                    color = colors.text,
                    fontSize = 13.5.sp,
                    lineHeight = 18.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                        LineHeightStyle.Alignment.Center,
                        LineHeightStyle.Trim.Both
                    )
                ),
                singleLine = true,
                cursorBrush = SolidColor(colors.accent),
                decorationBox = { innerTextField ->
                    Box {
                        if (provider.baseUrl.isEmpty()) {
                            Text("https://api.provider.example/v1", color = colors.text2, fontSize = 13.5.sp)
                        }
                        innerTextField()
                    }
                }
            )
        }

        // Warning about the endpoint, only for a non-blank URL
        val urlWarning = remember(provider.baseUrl) {
            // EndpointValidator decides the case. An invalid result shows the validator's own
            // reason, a warning result shows the fixed text about unencrypted http, and any other
            // result shows nothing.
            val warning = when (val check = EndpointValidator.validate(provider.baseUrl)) {
                is InvalidResult -> check.reason
                is WarningResult -> "http:// sends the key and messages unencrypted; use https://"
                else -> null
            }
            // The validator still runs for a blank URL, but its result is dropped, so an empty or
            // whitespace-only field never shows a warning.
            if (warning != null && !provider.baseUrl.isBlank()) warning else null
        }
        if (urlWarning != null) {
            // Drawn in the danger color as a separate line under the URL box. It only warns and
            // does not block testing or connecting.
            Text(
                urlWarning,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 3.dp),
                color = colors.danger,
                fontSize = 11.5.sp,
                lineHeight = 15.sp
            )
        }

        // API key
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .bringIntoViewRequester(apiKeyRequester)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.surface)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The key is masked with PasswordVisualTransformation unless showKey is on.
                // Masking only changes what is drawn: onValueChange still receives and forwards
                // the full text.
                BasicTextField(
                    value = provider.apiKey,
                    onValueChange = { onProviderChange(provider.copy(apiKey = it)) },
                    modifier = Modifier
                        .weight(1f)
                        .onFocusChanged { if (it.isFocused) scope.launch { apiKeyRequester.bringIntoView() } },
                    textStyle = TextStyle(
                        color = colors.text,
                        fontSize = 13.5.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 18.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.Both
                        )
                    ),
                    singleLine = true,
                    visualTransformation = if (showKey) VisualTransformation.None else PasswordVisualTransformation(),
                    cursorBrush = SolidColor(colors.accent),
                    decorationBox = { innerTextField ->
                        Box {
                            if (provider.apiKey.isEmpty()) {
                                Text("API key", color = colors.text2, fontSize = 13.5.sp)
                            }
                            innerTextField()
                        }
                    }
                )
                // Tapping flips showKey for this card only. The icon and the content description
                // swap with it, so the description names the action the next tap will take.
                Icon(
                    painterResource(if (showKey) R.drawable.ic_lucide_eye_off else R.drawable.ic_lucide_eye),
                    contentDescription = stringResource(
                        if (showKey) R.string.cloud_providers_hide_key else R.string.cloud_providers_show_key
                    ),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { showKey = !showKey },
                    tint = colors.text2
                )
            }
        }

        // Models
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                stringResource(R.string.cloud_providers_models_header),
                modifier = Modifier.padding(start = 2.dp),
                color = colors.text2,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
            // With no models the FlowRow is left out rather than drawn empty, so the column adds
            // no spacing for it above the input.
            if (provider.models.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Chips have no keys, and removal passes the model string itself to
                    // onRemoveModel, so a model is identified by its text, not by its position in
                    // the list.
                    provider.models.forEach { model ->
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.surface)
                                .padding(start = 10.dp, top = 5.dp, end = 6.dp, bottom = 5.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(model, color = colors.text, fontSize = 12.5.sp, maxLines = 1)
                            Box(
                                modifier = Modifier
                                    .size(18.dp)
                                    .clip(CircleShape)
                                    .background(colors.card)
                                    .clickable { onRemoveModel(model) },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painterResource(R.drawable.ic_lucide_x),
                                    contentDescription = "Remove $model",
                                    modifier = Modifier.size(11.dp),
                                    tint = colors.text2
                                )
                            }
                        }
                    }
                }
            }

            // New model input
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .bringIntoViewRequester(newModelRequester)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.surface)
                    .padding(start = 12.dp, end = 4.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Edits only the local draft newModel. Nothing reaches the provider until Done
                    // or the Add button sends it.
                    BasicTextField(
                        value = newModel,
                        onValueChange = { newModel = it },
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { if (it.isFocused) scope.launch { newModelRequester.bringIntoView() } },
                        textStyle = TextStyle(
                            color = colors.text,
                            fontSize = 13.5.sp,
                            lineHeight = 18.sp,
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                            lineHeightStyle = LineHeightStyle(
                                LineHeightStyle.Alignment.Center,
                                LineHeightStyle.Trim.Both
                            )
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            if (newModel.isNotBlank()) {
                                // Same two steps as the Add button: the draft is sent as typed,
                                // without trimming, and then cleared. A blank draft is ignored, so
                                // pressing Done on an empty or whitespace-only field does nothing.
                                onAddModel(newModel)
                                newModel = ""
                            }
                        }),
                        singleLine = true,
                        cursorBrush = SolidColor(colors.accent),
                        decorationBox = { innerTextField ->
                            Box {
                                if (newModel.isEmpty()) {
                                    Text("Model ID", color = colors.text2, fontSize = 13.5.sp)
                                }
                                innerTextField()
                            }
                        }
                    )

                    // The button is disabled and drawn transparent while the draft is blank, so it
                    // only ever sends text that the Done handler would also accept.
                    val addInteraction = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .height(32.dp)
                            .pressScale(0.95f, addInteraction)
                            .clip(RoundedCornerShape(999.dp))
                            .background(if (!newModel.isBlank()) colors.accent else Color.Transparent)
                            .clickable(
                                interactionSource = addInteraction,
                                indication = null,
                                enabled = !newModel.isBlank(),
                                role = Role.Button
                            ) {
                                onAddModel(newModel)
                                newModel = ""
                            }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(R.string.cloud_providers_add_btn),
                            color = if (!newModel.isBlank()) colors.onAccent else colors.text2.copy(alpha = 0.5f),
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // Only a failure result shows this row; a null or any other test state leaves it out. The
        // smart cast gives access to message, which is turned into friendlier text before display.
        if (testState is CloudTestFailure) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.danger.copy(alpha = 0.12f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(R.drawable.ic_lucide_info),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = colors.danger
                )
                Text(
                    toFriendlyErrorMessage(context, testState.message),
                    color = colors.danger,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled while a test for this card runs, with a spinner in place of the label.
            // isTesting is read with the "custom:" key, so repeated taps cannot start a second
            // test from this button.
            val testInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .height(36.dp)
                    .pressScale(0.95f, testInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.surface)
                    .clickable(
                        interactionSource = testInteraction,
                        indication = null,
                        enabled = !isTesting,
                        role = Role.Button,
                        onClick = onTest
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (isTesting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = colors.accent,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        stringResource(R.string.cloud_providers_test_btn),
                        color = colors.text3,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            val connectInteraction = remember { MutableInteractionSource() }
            // Label and colors follow provider.isVerified. The tap goes to onConnect in both
            // states, and the callback chosen by the screen decides what a press does.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .pressScale(0.95f, connectInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (provider.isVerified) colors.surface else colors.accent)
                    .clickable(
                        interactionSource = connectInteraction,
                        indication = null,
                        role = Role.Button,
                        onClick = onConnect
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(
                        if (provider.isVerified) R.string.cloud_providers_disconnect_btn
                        else R.string.cloud_providers_connect_btn
                    ),
                    color = if (provider.isVerified) colors.danger else colors.onAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Card for one built-in template. Only the key can be edited: the name and model chips come from
 * the template, and the key text and verified flag come from the caller's settings. Each key edit
 * goes straight to onApiKeyChange. The key visibility flag is the only local state.
 */
@Composable
private fun ProviderSetupCard(
    provider: CloudProviderUiModel,
    apiKey: String,
    isVerified: Boolean,
    isTesting: Boolean,
    latency: Long?,
    testState: CloudTestResult?,
    onApiKeyChange: (String) -> Unit,
    onTest: () -> Unit,
    onGetApiKey: () -> Unit,
    onConnect: () -> Unit
) {
    val colors = AppColors.currentAppColors()
    val context = LocalContext.current
    var showKey by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.card)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .padding(end = 8.dp)
            ) {
                // One line with an ellipsis keeps a long name from pushing the model chips out of
                // the row.
                Text(
                    provider.name,
                    color = colors.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painterResource(if (isVerified) R.drawable.ic_lucide_wifi else R.drawable.ic_lucide_wifi_off),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (isVerified) Color(0xFF30D158) else colors.text2
                    )
                    Text(
                        text = if (isVerified) {
                            if (latency != null) stringResource(R.string.cloud_providers_connected_latency, latency)
                            else stringResource(R.string.cloud_providers_connected)
                        } else {
                            stringResource(R.string.cloud_providers_not_connected)
                        },
                        color = if (isVerified) Color(0xFF30D158) else colors.text2,
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }
            }

            // Model chips: two when not connected and the first name is short, otherwise one
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An unverified card shows two chips when the first model name has fewer than 10
                // characters, and one otherwise; a verified card always shows one. A missing first
                // model counts as length 0, so an empty list asks for two, but take returns none
                // and no badge follows. Example: unverified, three models, first name of 6
                // characters gives two chips and "+1"; a 12-character first name gives one chip
                // and "+2".
                val visibleCount = if (!isVerified) {
                    val firstModel = provider.models.firstOrNull()
                    if ((firstModel?.length ?: 0) < 10) 2 else 1
                } else {
                    1
                }
                provider.models.take(visibleCount).forEach { model ->
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(colors.surface)
                            .padding(horizontal = 7.dp, vertical = 2.dp)
                    ) {
                        Text(model, color = colors.text2, fontSize = 11.sp, maxLines = 1)
                    }
                }
                // The badge counts the models left out, so it appears only when the list is longer
                // than visibleCount.
                if (provider.models.size > visibleCount) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(colors.accent.copy(alpha = 0.15f))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            "+${provider.models.size - visibleCount}",
                            color = colors.accent,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }

        // API key
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.surface)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The value comes from the caller's settings, not from local state, so the field
                // changes only after onApiKeyChange has updated the settings and the screen
                // recomposes. Unlike the custom card's fields, this field has no bring-into-view
                // requester.
                BasicTextField(
                    value = apiKey,
                    onValueChange = onApiKeyChange,
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(
                        color = colors.text,
                        fontSize = 14.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 18.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.Both
                        )
                    ),
                    singleLine = true,
                    visualTransformation = if (showKey) VisualTransformation.None else PasswordVisualTransformation(),
                    cursorBrush = SolidColor(colors.accent),
                    decorationBox = { innerTextField ->
                        Box {
                            if (apiKey.isEmpty()) {
                                Text("API key", color = colors.text2, fontSize = 14.sp)
                            }
                            innerTextField()
                        }
                    }
                )
                Icon(
                    painterResource(if (showKey) R.drawable.ic_lucide_eye_off else R.drawable.ic_lucide_eye),
                    contentDescription = stringResource(
                        if (showKey) R.string.cloud_providers_hide_key else R.string.cloud_providers_show_key
                    ),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { showKey = !showKey },
                    tint = colors.text2
                )
            }
        }

        // Same failure row as the custom card: shown only for a CloudTestFailure, with its message
        // passed through toFriendlyErrorMessage.
        if (testState is CloudTestFailure) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.danger.copy(alpha = 0.12f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(R.drawable.ic_lucide_info),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = colors.danger
                )
                Text(
                    toFriendlyErrorMessage(context, testState.message),
                    color = colors.danger,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled while this template's test runs; the screen reads that flag from isTesting
            // with the plain template id.
            val testInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(0.5f)
                    .height(36.dp)
                    .pressScale(0.95f, testInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.surface)
                    .clickable(
                        interactionSource = testInteraction,
                        indication = null,
                        enabled = !isTesting,
                        role = Role.Button,
                        onClick = onTest
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (isTesting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = colors.accent,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        stringResource(R.string.cloud_providers_test_btn),
                        color = colors.text3,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Does nothing by itself. The screen's callback hands this template's apiKeyUrl to
            // onAction, and the caller decides how to open it.
            val getKeyInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .pressScale(0.95f, getKeyInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.surface)
                    .clickable(
                        interactionSource = getKeyInteraction,
                        indication = null,
                        role = Role.Button,
                        onClick = onGetApiKey
                    ),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.cloud_providers_get_api_key_btn),
                        color = colors.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Icon(
                        painterResource(R.drawable.ic_lucide_external_link),
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = colors.accent
                    )
                }
            }

            // Label and colors follow isVerified. The screen routes the tap through
            // toggleProvider, which disconnects a verified provider and otherwise tests it first
            // and marks it verified only on success.
            val connectInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .pressScale(0.95f, connectInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (isVerified) colors.surface else colors.accent)
                    .clickable(
                        interactionSource = connectInteraction,
                        indication = null,
                        role = Role.Button,
                        onClick = onConnect
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(
                        if (isVerified) R.string.cloud_providers_disconnect_btn else R.string.cloud_providers_connect_btn
                    ),
                    color = if (isVerified) colors.danger else colors.onAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Turns a raw test error into a localized explanation by substring matching. The first matching
 * branch wins, so branch order decides which message a text matching several groups gets. Text
 * that matches no branch is returned unchanged, in its original case, since only the copy used for
 * matching is lowercased. Both card types use it for their failure row.
 */
fun toFriendlyErrorMessage(context: Context, rawMessage: String): String {
    // String.lowercase uses the invariant locale, so matching does not depend on the device
    // language.
    val msg = rawMessage.lowercase()
    return when {
        // Checked first: any message containing "empty" or one of the two non-English spellings
        // maps to the empty-key text, even if it also contains a status code.
        msg.contains("is empty") || msg.contains("empty") || msg.contains("vacía") || msg.contains("vazia") ->
            context.getString(R.string.cloud_err_api_key_empty)
        // Key problems. "HTTP 401 Unauthorized" lowercases to text containing "401" and maps here.
        // "auth" matches any text containing those four letters, so "authentication" and
        // "authorization" also land here.
        msg.contains("401") || msg.contains("invalid x-api-key") || msg.contains("incorrect api key") ||
        msg.contains("invalid_api_key") || msg.contains("api key not valid") || msg.contains("unauthorized") ||
        msg.contains("authentication") || msg.contains("auth") || msg.contains("forbidden") ->
            context.getString(R.string.cloud_err_invalid_api_key)
        // Reached only after every key check above failed. For example, "403 insufficient credit"
        // contains none of the earlier substrings and maps to the quota text.
        msg.contains("403") || msg.contains("quota") || msg.contains("insufficient") || msg.contains("credit") ||
        msg.contains("billing") || msg.contains("balance") ->
            context.getString(R.string.cloud_err_insufficient_quota)
        // Example: "429 Too Many Requests" lowercases to text containing "429" and maps to the
        // rate limit message.
        msg.contains("429") || msg.contains("rate limit") || msg.contains("too many requests") ->
            context.getString(R.string.cloud_err_rate_limit)
        // The status codes match as bare substrings anywhere in the text, not as a parsed status
        // field.
        msg.contains("500") || msg.contains("502") || msg.contains("503") || msg.contains("504") ||
        msg.contains("server error") || msg.contains("service unavailable") || msg.contains("bad gateway") ->
            context.getString(R.string.cloud_err_server_error)
        // Network failures: "connect timed out" or a text with "unable to resolve host" map to the
        // timeout message. A text matching none of these falls through to else and is shown as
        // given.
        msg.contains("timeout") || msg.contains("time out") || msg.contains("timed out") ||
        msg.contains("unable to resolve host") || msg.contains("connect failed") || msg.contains("socket") ->
            context.getString(R.string.cloud_err_network_timeout)
        else -> rawMessage
    }
}
