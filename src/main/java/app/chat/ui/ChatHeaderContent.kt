/*
 * Renders either the chat list header or one custom cloud provider card, chosen by caseIndex when
 * the object is invoked as a composable. Its constructor fields are untyped, and each branch casts
 * them to the types it needs, so what a field holds depends on caseIndex. In the header branch,
 * the Boolean passed as p2 picks between a title row with a search button and an inline search
 * field. Both the search button and the Cancel action write the captured search-active state, and
 * the field, clear button and Cancel share the captured search text state. The card branch reads
 * one provider's test result and passes it, with a set of remembered handlers, to ProviderCard.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import settings.ProviderActionHandler
import settings.ProviderCard
import settings.ProviderTestFailed
import settings.ProviderTestState
import settings.ProviderTestSuccess
import settings.ProviderValueHandler
import app.theme.AppUiColors
import app.ui.components.pressScale

/**
 * The same six fields mean different things per case. For case 0, capturedList is the colors,
 * capturedModel the FocusRequester, capturedFunction the search text, capturedContext the
 * search-active flag and capturedState the SubscriptionTier. For any other case they are the
 * provider list, the CloudProvidersViewModel, a one-argument function, a Context and a State
 * holding the test-result map.
 */
class ChatHeaderContent(
    val caseIndex: Int,
    val capturedList: Any?,
    val capturedModel: Any?,
    val capturedFunction: Any?,
    val capturedContext: Any?,
    val capturedState: Any?,
) {
    /**
     * p1 is never read. p2 is a Boolean for case 0 and a numeric list index otherwise. If a cast
     * fails, invoke throws instead of drawing anything.
     */
    @Composable
    operator fun invoke(p1: Any?, p2: Any?) {
        // Only 0 selects the header, so every other value, negative ones included, draws a
        // provider card.
        when (caseIndex) {
            0 -> {
                val isSearching = p2 as Boolean
                val searchActive = capturedContext as MutableState<Boolean>
                val colors = capturedList as AppUiColors
                if (isSearching) {
                    // These two fields are cast only while searching, so the title branch never
                    // touches them.
                    val focusRequester = capturedModel as FocusRequester
                    val searchText = capturedFunction as MutableState<String>
                    // The 999.dp corner radius is more than half of the 38.dp height, so both ends
                    // come out as full semicircles and the field is a pill.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(38.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(colors.surface)
                            .border(1.dp, colors.border, RoundedCornerShape(999.dp))
                            .padding(start = 12.dp, end = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            painterResource(R.drawable.ic_lucide_search),
                            null,
                            Modifier.size(17.dp),
                            tint = colors.textMuted,
                        )
                        // The weight of 1f gives the field whatever width is left after the icon,
                        // the optional clear button and Cancel. The decoration box only draws the
                        // inner field, so there is no placeholder text.
                        BasicTextField(
                            value = searchText.value,
                            onValueChange = { searchText.value = it },
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(focusRequester),
                            textStyle = TextStyle(
                                color = colors.textPrimary,
                                fontSize = 15.sp,
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Center,
                                    trim = LineHeightStyle.Trim.Both,
                                ),
                            ),
                            singleLine = true,
                            cursorBrush = SolidColor(colors.accent),
                            decorationBox = { innerTextField -> innerTextField() },
                        )
                        // The clear button shows only when there is text. Its interaction source
                        // is remembered inside this condition, so a new one is made each time the
                        // button comes back.
                        if (searchText.value.length > 0) {
                            val clearInteraction = remember { MutableInteractionSource() }
                            Box(
                                modifier = Modifier
                                    .size(24.dp)
                                    .pressScale(0.8f, clearInteraction)
                                    .clip(CircleShape)
                                    .background(colors.surfaceVariant)
                                    .clickable(
                                        interactionSource = clearInteraction,
                                        indication = null,
                                        onClick = { searchText.value = "" },
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    painterResource(R.drawable.ic_lucide_x),
                                    stringResource(R.string.menu_clear_search),
                                    Modifier.size(15.dp),
                                    tint = colors.textSecondary,
                                )
                            }
                        }
                        // Cancel turns the search mode off and empties the query together, so
                        // reopening the search starts with an empty field.
                        val cancelInteraction = remember { MutableInteractionSource() }
                        Text(
                            text = stringResource(R.string.btn_cancel),
                            modifier = Modifier
                                .pressScale(0.92f, cancelInteraction)
                                .clickable(
                                    interactionSource = cancelInteraction,
                                    indication = null,
                                    onClick = {
                                        searchActive.value = false
                                        searchText.value = ""
                                    },
                                )
                                .padding(horizontal = 4.dp),
                            color = colors.accent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                } else {
                    // The tier is cast only when the title row is shown.
                    val tier = capturedState as SubscriptionTier
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Lumen",
                                color = colors.textPrimary,
                                fontSize = 23.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = (-0.02).em,
                                lineHeight = 23.sp,
                            )
                            // Paid tiers add their display name in the same style as the title,
                            // but in the secondary color.
                            if (tier.isPaid()) {
                                Text(
                                    tier.displayName,
                                    color = colors.textSecondary,
                                    fontSize = 23.sp,
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = (-0.02).em,
                                    lineHeight = 23.sp,
                                )
                            }
                        }
                        // Tapping here only sets the search-active flag. Cancel has already
                        // cleared the text, so the field opens empty.
                        val searchInteraction = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .pressScale(0.9f, searchInteraction)
                                .clip(CircleShape)
                                .background(colors.surface)
                                .clickable(
                                    interactionSource = searchInteraction,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = { searchActive.value = true },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                painterResource(R.drawable.ic_lucide_search),
                                stringResource(R.string.menu_search_chats),
                                Modifier.size(19.dp),
                                tint = colors.textPrimary,
                            )
                        }
                    }
                }
            }
            else -> {
                // p2 is truncated to an Int and used as a list index. A value outside the provider
                // list throws IndexOutOfBoundsException.
                val index = (p2 as Number).toInt()
                val context = capturedContext as Context
                val function = capturedFunction as Function1<*, *>
                val model = capturedModel as CloudProvidersViewModel
                val provider = (capturedList as List<*>)[index] as CustomCloudProvider
                val providerStates = capturedState as State<*>
                // Test results are keyed by "custom:" plus the provider id.
                val state = (providerStates.value as Map<*, *>)["custom:" + provider.id] as ProviderTestState?
                val isFailure = state is ProviderTestFailed
                // A provider with no entry in the map gets a null state, so both isFailure and
                // isSuccess are false.
                val isSuccess = state is ProviderTestSuccess
                // Latency stays null unless the test succeeded. For example, a success with
                // latencyMs 120 passes 120 to the card.
                var latency: Long? = null
                val success = if (isSuccess) state as ProviderTestSuccess else null
                if (success != null) {
                    latency = success.latencyMs
                }
                // Each handler is remembered against the values it captures. When the model,
                // provider, function or context changes, a new handler is built, and otherwise the
                // same instance is reused across recompositions. The handlers of one class differ
                // only by the trailing Int argument, and action2 uses the constructor that takes
                // none.
                val function1 = remember(model, provider) { ProviderValueHandler(model, provider, 0) }
                val function2 = remember(model, provider, function, context) {
                    ProviderCallbackHandler(model, provider, function, context, 4)
                }
                val function3 = remember(model, provider) { ProviderValueHandler(model, provider, 1) }
                val action1 = remember(provider, function, context, model) {
                    ProviderActionHandler(provider, function, context, model, 0)
                }
                val action2 = remember(model, provider, function, context) {
                    ProviderActionHandler(model, provider, function, context)
                }
                val action3 = remember(provider, function, context, model) {
                    ProviderActionHandler(provider, function, context, model, 2)
                }
                // ProviderCard takes its arguments by position, so this order has to match its
                // parameter list: the provider, failure flag, latency and raw state come first,
                // then the three value handlers and the three action handlers.
                ProviderCard(
                    provider,
                    isFailure,
                    latency,
                    state,
                    function1,
                    function2,
                    function3,
                    action1,
                    action2,
                    action3,
                )
            }
        }
    }
}
