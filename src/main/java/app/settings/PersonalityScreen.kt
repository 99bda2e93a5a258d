/*
 * Lets the user edit a free-text personality prompt, pick a preset that fills it in, and save it
 * through a click action. The text lives in local Compose state, seeded once from
 * `PersonalityPreferences`. Each preset chip decides its highlight by comparing that text with its
 * directive. `SavePersonalityAction` gets the prompt state, the preferences, the callbacks, a
 * coroutine scope and the `draftText` state, which controls the bottom `StatusToast`. A one-time
 * tip dialog is shown while `showTip` is true and is closed by `DismissTipAction`.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.data.local.PersonalityPreferences
import com.veldafen.ai.domain.model.PersonalityPreset
import app.animation.FeatureIntroItem as TipFeature
import app.chat.ui.DismissTipAction
import app.dialog.ModalDialogs
import app.theme.appColors
import app.ui.components.AppIconButton as IconActionButton
import app.ui.components.IconButtonShape as ButtonShape
import app.ui.components.ScreenBackdrop
import app.ui.components.StatusToast
import app.ui.components.pressScale as scaleOnPress

@Composable
fun PersonalityScreen(
    onBack: () -> Unit,
    onPresetChange: (String) -> Unit = {},
    onSave: (String) -> Unit = {}
) {
    val context = LocalContext.current
    val colors = appColors()
    // Remembered so the same preferences object survives recomposition instead of being rebuilt on
    // every frame that redraws the screen.
    val prefs = remember { PersonalityPreferences(context) }
    val scope = rememberCoroutineScope()
    val onboardingManager = remember { OnboardingManager(context) }
    // The onboarding check runs once when the screen enters composition, and after that only
    // `DismissTipAction` changes this state.
    val showTip = remember { mutableStateOf(onboardingManager.shouldShowTip("personalization")) }
    // Seeded once from the stored prompt, and because `remember` has no keys, later changes to the
    // stored value do not overwrite what the user is typing.
    val systemPrompt = remember { mutableStateOf(prefs.systemPrompt.value) }
    // Null hides the toast, and any non-null string makes it visible with that string as its
    // message.
    val draftText = remember { mutableStateOf<String?>(null) }

    // `systemPrompt` and `draftText` are not keys, but they are remembered holders that are never
    // replaced, so the action reads the current text when clicked rather than the text at creation
    // time.
    val onSaveClick = remember(prefs, onPresetChange, context, scope, onSave) {
        SavePersonalityAction(prefs, onPresetChange, context, onSave, systemPrompt, scope, draftText)
    }

    Box(modifier = Modifier.fillMaxSize().background(colors.background)) {
        ScreenBackdrop(Modifier.fillMaxSize())
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconActionButton(
                    onClick = onBack,
                    shape = ButtonShape.Round,
                    contentDescription = stringResource(R.string.btn_back)
                ) {
                    Icon(painterResource(R.drawable.ic_lucide_arrow_left), contentDescription = null, tint = colors.text)
                }
                Text(
                    text = stringResource(R.string.personality_screen_title),
                    color = colors.text,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // `imePadding` comes before `verticalScroll`, so the scrollable area shrinks above the
            // keyboard and the focused field can scroll into view.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = stringResource(R.string.personality_instructions_label),
                    modifier = Modifier.padding(start = 4.dp),
                    color = colors.text3,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )

                // A `Box` stacks its children, so the placeholder text is drawn under the
                // transparent `BasicTextField` at the same position, inside a fixed 210 dp box.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(210.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(colors.surface)
                        .border(0.5.dp, colors.border, RoundedCornerShape(22.dp))
                        .padding(16.dp)
                ) {
                    // The check is `isEmpty`, not `isBlank`, so a prompt of only spaces hides the
                    // placeholder even though the CUSTOM chip still counts as active.
                    if (systemPrompt.value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.personality_placeholder),
                            color = colors.text3,
                            fontSize = 15.sp,
                            lineHeight = 22.sp
                        )
                    }

                    BasicTextField(
                        value = systemPrompt.value,
                        onValueChange = { systemPrompt.value = it },
                        modifier = Modifier.fillMaxSize(),
                        textStyle = TextStyle(color = colors.text, fontSize = 15.sp, lineHeight = 22.sp),
                        cursorBrush = SolidColor(colors.accent)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // One pill per enum entry, in declaration order, inside a horizontally
                    // scrolling row so that extra presets never wrap.
                    PersonalityPreset.entries.forEach { preset ->
                        val isActive = when (preset) {
                            // CUSTOM lights up for a blank prompt or for text that `fromDirective`
                            // maps to CUSTOM. Any other preset lights up only when the trimmed
                            // text equals its trimmed directive, so "  X  " matches a directive
                            // "X", but any added word breaks the match.
                            PersonalityPreset.CUSTOM -> systemPrompt.value.isBlank() ||
                                PersonalityPreset.fromDirective(systemPrompt.value) == PersonalityPreset.CUSTOM
                            else -> systemPrompt.value.trim() == preset.directive.trim()
                        }
                        // Remembered per loop position, which stays stable because the enum
                        // entries keep a fixed order.
                        val interactionSource = remember { MutableInteractionSource() }
                        // The ripple is turned off (`indication = null`), so the only press
                        // feedback is `scaleOnPress` shrinking the chip to 95%. It listens to the
                        // same interaction source that the click uses.
                        Box(
                            modifier = Modifier
                                .scaleOnPress(0.95f, interactionSource)
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (isActive) colors.surfaceSelected else colors.surface)
                                .border(
                                    if (isActive) 1.dp else 0.5.dp,
                                    if (isActive) colors.borderSelected else colors.border,
                                    RoundedCornerShape(999.dp)
                                )
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    role = Role.Button
                                ) {
                                    // Replaces the whole prompt with the preset text, discarding
                                    // any edits. Nothing is persisted until the Save button runs
                                    // `onSaveClick`.
                                    systemPrompt.value = preset.directive
                                }
                                .padding(horizontal = 16.dp, vertical = 8.5.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(preset.titleRes),
                                color = if (isActive) colors.text else colors.text2,
                                fontSize = 13.5.sp,
                                fontWeight = if (isActive) FontWeight.Bold else FontWeight.SemiBold
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))

                // Same pattern as the chips: no ripple, and a slight 98% press scale driven by the
                // shared interaction source.
                val saveInteractionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .scaleOnPress(0.98f, saveInteractionSource)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.accent)
                        .clickable(
                            interactionSource = saveInteractionSource,
                            indication = null,
                            role = Role.Button,
                            onClick = onSaveClick
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.btn_save),
                        color = colors.onAccent,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Text(
                    text = stringResource(R.string.personality_notice),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 2.dp),
                    color = colors.text3,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
                // A spacer whose height equals the navigation-bar inset, so the last notice line
                // can scroll above the system bar.
                Spacer(modifier = Modifier.navigationBarsPadding())
            }
        }

        // Placed over the scrolling column, at the bottom edge of the outer `Box`. Its bottom
        // offset is the navigation-bar inset plus 24 dp, so the toast sits above the system bar on
        // any device.
        StatusToast(
            visible = draftText.value != null,
            message = draftText.value,
            modifier = Modifier.align(Alignment.BottomCenter)
                .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 24.dp)
        )

        // One remembered dismiss action serves both callbacks, so tapping a feature row or the
        // "got it" button closes the tip the same way.
        val dismissTip = remember(onboardingManager) { DismissTipAction(onboardingManager, showTip, 5) }
        // Visible only while `showTip` is true, and passed an empty footer text. The two
        // `TipFeature` rows describe the edit and preset features.
        ModalDialogs.ModalDialog(
            isVisible = showTip.value,
            iconId = R.drawable.ic_personalization,
            headerText = stringResource(R.string.tip_personalization_title),
            subHeaderText = stringResource(R.string.tip_personalization_desc),
            footerText = "",
            actionLabel = stringResource(R.string.tip_got_it),
            options = listOf(
                TipFeature(
                    R.drawable.ic_lucide_pencil,
                    stringResource(R.string.intro_personalization_f1_title),
                    stringResource(R.string.intro_personalization_f1_desc)
                ),
                TipFeature(
                    R.drawable.ic_lucide_sparkles,
                    stringResource(R.string.intro_personalization_f2_title),
                    stringResource(R.string.intro_personalization_f2_desc)
                )
            ),
            onOptionSelected = dismissTip,
            onAction = dismissTip
        )
    }
}
