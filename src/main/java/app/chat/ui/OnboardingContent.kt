/*
 * Renders the body of a three-step onboarding flow and picks the layout from a step index: an
 * introduction, a device-model step with download state, and an account sync or confirmation
 * screen. No state is held here except remembered interaction sources. Navigation either writes
 * the shared currentStep holder or hands off to the caller through onModelSelect, onGoogleSignIn,
 * onFooterAction and onFinish. On steps 1 and 2, which widgets appear and where the buttons lead
 * depend on the isDownloading, hasExistingModel, isSignedIn and isSigningIn flags, so the caller
 * must keep them current.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.LoadingSpinner
import app.ui.components.pressScale
import app.icons.GoogleLogo
import app.onboarding.FeatureItem
import app.onboarding.OnboardingFooter
import app.onboarding.OnboardingStepIndicator
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DeviceModelRecommendation

/** Step content inside [AnimatedContent]. */
@Composable
internal fun AnimatedContentScope.OnboardingContent(
    step: Int,
    recommendation: DeviceModelRecommendation,
    isDownloading: Boolean,
    downloadProgress: Float?,
    existingModelName: String?,
    hasExistingModel: Boolean,
    deviceName: String,
    colors: AppUiColors,
    isSignedIn: Boolean,
    isSigningIn: Boolean,
    onFooterAction: () -> Unit,
    onModelSelect: (DeviceModelRecommendation) -> Unit,
    onGoogleSignIn: () -> Unit,
    onFinish: () -> Unit,
    currentStep: MutableState<Int>,
    userName: String?,
) {
    // Branches on the step parameter, not on currentStep.value. Buttons only write currentStep, so
    // the visible layout changes when the caller passes a new step back in. Any value other than
    // 0, 1 or 2 falls to the empty else branch and renders nothing.
    when (step) {
        0 -> {
            // Introduction screen: an icon, a title and subtitle, three feature rows, the step
            // indicator, a Next button and the footer, centred and spaced 16 dp apart.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The null content description keeps this icon out of accessibility announcements;
                // the title beneath carries the meaning.
                Icon(
                    painter = painterResource(R.drawable.ic_orus_luc),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = colors.text,
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.onboarding_title),
                        color = colors.text,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_subtitle),
                        color = colors.text2,
                        fontSize = 13.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.sp,
                    )
                }
                // This column fills the width and stacks its rows 12 dp apart, so the feature rows
                // keep their own start alignment instead of following the centring of the outer
                // column.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each FeatureItem takes an icon resource, a title and a description, and both
                    // texts are resolved from string resources here.
                    FeatureItem(
                        R.drawable.ic_lucide_shield_check,
                        stringResource(R.string.onboarding_f1_title),
                        stringResource(R.string.onboarding_f1_desc),
                    )
                    FeatureItem(
                        R.drawable.ic_lucide_zap,
                        stringResource(R.string.onboarding_f2_title),
                        stringResource(R.string.onboarding_f2_desc),
                    )
                    FeatureItem(
                        R.drawable.ic_lucide_cpu,
                        stringResource(R.string.onboarding_f3_title),
                        stringResource(R.string.onboarding_f3_desc),
                    )
                }
                Spacer(modifier = Modifier.height(2.dp))
                // The indicator gets the literal index of this branch rather than step; the two
                // agree because this branch only runs for step 0.
                OnboardingStepIndicator(0)
                // Remembered so the same source survives recomposition. It is shared by pressScale
                // and clickable, so both see the same presses, and indication = null on the
                // clickable turns off the default ripple.
                val selectInteraction = remember { MutableInteractionSource() }
                // clip comes before background so the accent fill takes the rounded shape. A 999
                // dp corner radius is larger than half the 48 dp height, and Compose limits corner
                // radii to half the smaller side, so the button draws as a full capsule.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .pressScale(0.98f, selectInteraction)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.accent)
                        .clickable(
                            interactionSource = selectInteraction,
                            indication = null,
                            role = Role.Button,
                            onClick = { currentStep.value = 1 },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Label for the button whose click sets currentStep to 1. It moves straight to
                    // the device step and makes no callback to the caller.
                    Text(
                        text = stringResource(R.string.onboarding_next),
                        color = colors.accentInk,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The footer receives onFooterAction unchanged, and the caller decides what that
                // action does.
                OnboardingFooter(onFooterAction)
            }
        }
        // Device step: shows the recommended model, whether a model is already installed, any
        // download in progress, and a primary button whose label and action follow those flags.
        1 -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.onboarding_step_device_title),
                        color = colors.text,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    // deviceName fills the format argument of the subtitle string.
                    Text(
                        text = stringResource(R.string.onboarding_step_device_subtitle, deviceName),
                        color = colors.text2,
                        fontSize = 13.5.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                // Recommended model card
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(colors.surface)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // There is no weight or spacer between the two texts, so the size follows
                    // directly after the name rather than being pushed to the right edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = recommendation.catalogModel.displayName,
                            color = colors.text,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = recommendation.approximateSizeFormatted,
                            color = colors.text2,
                            fontSize = 13.sp,
                        )
                    }
                    // titleRes is a string resource id carried by the recommendation itself, so
                    // this line changes with the recommended model.
                    Text(
                        text = stringResource(recommendation.titleRes),
                        color = colors.text3,
                        fontSize = 13.sp,
                    )
                    // This check does not depend on isDownloading, so the ready notice and the
                    // progress bar below can both appear at the same time.
                    if (hasExistingModel) {
                        Row(
                            modifier = Modifier.padding(top = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_lucide_check),
                                contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = colors.accent,
                            )
                            // A null existingModelName becomes an empty string, so the sentence
                            // still renders with the name slot blank.
                            Text(
                                text = stringResource(R.string.onboarding_existing_model_ready, existingModelName ?: ""),
                                color = colors.text3,
                                fontSize = 12.5.sp,
                            )
                        }
                    }
                    if (isDownloading) {
                        // Null progress counts as zero. The fraction is scaled and then truncated,
                        // not rounded: 0.427 gives 42.7 and then 42, and 0.999 shows 99, so 100
                        // appears only once the value reaches 1.0.
                        val percent = ((downloadProgress ?: 0.0f) * 100).toInt()
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // SpaceBetween has only one child to place here, so the label sits at
                            // the start of the row.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text(
                                    text = stringResource(R.string.onboarding_downloading_pct, percent),
                                    color = colors.text,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            }
                            // The lambda form of progress is read when the bar draws. A null
                            // progress draws an empty track, matching the 0 percent label above.
                            LinearProgressIndicator(
                                progress = { downloadProgress ?: 0.0f },
                                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(999.dp)),
                                color = colors.accent,
                                trackColor = colors.surface2,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(2.dp))
                // Same fixed-index convention as step 0: the value 1 is right only because this
                // branch runs for step 1.
                OnboardingStepIndicator(1)
                val actionInteraction = remember { MutableInteractionSource() }
                // The primary button either advances or starts a selection. When a download is
                // running or a model already exists, it sets currentStep to 2. Otherwise it calls
                // onModelSelect with the recommendation and leaves the step unchanged, so the
                // screen stays on step 1 until the caller changes the flags or the step.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .pressScale(0.98f, actionInteraction)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.accent)
                        .clickable(
                            interactionSource = actionInteraction,
                            indication = null,
                            role = Role.Button,
                            onClick = {
                                if (isDownloading || hasExistingModel) {
                                    currentStep.value = 2
                                } else {
                                    onModelSelect(recommendation)
                                }
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // isDownloading is tested first, so during a download the label reads Next
                    // even if a model exists. With no download and an existing model, the label
                    // offers to continue with the current model; with neither, it offers to
                    // download. These three cases match the click handler above.
                    val btnText = when {
                        isDownloading -> stringResource(R.string.onboarding_next)
                        hasExistingModel -> stringResource(R.string.onboarding_continue_with_current)
                        else -> stringResource(R.string.onboarding_btn_download)
                    }
                    Text(
                        text = btnText,
                        color = colors.accentInk,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Outside a download, exactly one secondary link appears. With an existing model,
                // it offers to download the recommendation anyway and calls onModelSelect; without
                // one, it offers to choose later. During a download, neither link is shown.
                if (hasExistingModel && !isDownloading) {
                    // Each remember sits inside its own branch. When the condition flips, the
                    // interaction source of the branch being left is dropped and a new one is
                    // created for the other.
                    val altInteraction = remember { MutableInteractionSource() }
                    Text(
                        text = stringResource(R.string.onboarding_btn_download_alt),
                        modifier = Modifier
                            .pressScale(0.95f, altInteraction)
                            .clickable(
                                interactionSource = altInteraction,
                                indication = null,
                                onClick = { onModelSelect(recommendation) },
                            )
                            .padding(vertical = 4.dp),
                        color = colors.text2,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                } else if (!isDownloading) {
                    // Choosing later writes currentStep directly and never calls onModelSelect, so
                    // step 2 is reached with no model selected and no download started.
                    val laterInteraction = remember { MutableInteractionSource() }
                    Text(
                        text = stringResource(R.string.onboarding_choose_model_later),
                        modifier = Modifier
                            .pressScale(0.95f, laterInteraction)
                            .clickable(
                                interactionSource = laterInteraction,
                                indication = null,
                                onClick = { currentStep.value = 2 },
                            )
                            .padding(vertical = 4.dp),
                        color = colors.text2,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        // Final step: a confirmation when isSignedIn is true, otherwise a sync prompt with a
        // sign-in button. Both variants end with a button that calls onFinish.
        2 -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (isSignedIn) {
                    // A 54 dp circular badge. The success colour at 15 percent alpha fills it, and
                    // the same colour at full strength draws the 1.5 dp ring and the check mark.
                    Box(
                        modifier = Modifier
                            .size(54.dp)
                            .clip(CircleShape)
                            .background(colors.success.copy(alpha = 0.15f))
                            .border(1.5.dp, colors.success, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_lucide_check),
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = colors.success,
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = stringResource(R.string.onboarding_signed_in_title),
                            color = colors.text,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )
                        // A null userName becomes an empty string before the subtitle is
                        // formatted.
                        Text(
                            text = stringResource(R.string.onboarding_signed_in_subtitle, userName ?: ""),
                            color = colors.text2,
                            fontSize = 13.5.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 19.sp,
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    OnboardingStepIndicator(2)
                    val startInteraction = remember { MutableInteractionSource() }
                    // Finishing is left entirely to onFinish; this branch never writes
                    // currentStep.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .pressScale(0.98f, startInteraction)
                            .clip(RoundedCornerShape(999.dp))
                            .background(colors.accent)
                            .clickable(
                                interactionSource = startInteraction,
                                indication = null,
                                role = Role.Button,
                                onClick = onFinish,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.onboarding_start_ready),
                            color = colors.accentInk,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                } else {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_cloud_backup),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = colors.text,
                    )
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = stringResource(R.string.onboarding_step_sync_title),
                            color = colors.text,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            text = stringResource(R.string.onboarding_step_sync_subtitle),
                            color = colors.text2,
                            fontSize = 13.5.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 19.sp,
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    // This source is remembered at its position inside the not-signed-in branch,
                    // so a new one is created whenever isSignedIn turns back to false.
                    val signInInteraction = remember { MutableInteractionSource() }
                    // Sign-in button is disabled while a sign-in is in progress
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .pressScale(0.98f, signInInteraction)
                            .clip(RoundedCornerShape(999.dp))
                            .background(colors.surface2)
                            .clickable(
                                interactionSource = signInInteraction,
                                indication = null,
                                enabled = !isSigningIn,
                                role = Role.Button,
                                onClick = onGoogleSignIn,
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The content swaps between a spinner with in-progress text and the logo
                        // with the sign-in label. The 10 dp spacer keeps the gap the same in both
                        // states.
                        if (isSigningIn) {
                            LoadingSpinner(size = 18.dp, color = colors.text)
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = stringResource(R.string.onboarding_signing_in),
                                color = colors.text,
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        } else {
                            GoogleLogo(Modifier.size(19.dp))
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = stringResource(R.string.onboarding_sign_in_google),
                                color = colors.text,
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                    // In this variant the indicator sits between the sign-in button and the finish
                    // button, not above a single primary action as on the other screens.
                    OnboardingStepIndicator(2)
                    val startInteraction = remember { MutableInteractionSource() }
                    // The user can finish without signing in. This button takes no enabled flag,
                    // so it stays active even while isSigningIn is true, and it calls the same
                    // onFinish as the signed-in variant; only its label differs.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .pressScale(0.98f, startInteraction)
                            .clip(RoundedCornerShape(999.dp))
                            .background(colors.accent)
                            .clickable(
                                interactionSource = startInteraction,
                                indication = null,
                                role = Role.Button,
                                onClick = onFinish,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.onboarding_start),
                            color = colors.accentInk,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
        else -> {}
    }
}
