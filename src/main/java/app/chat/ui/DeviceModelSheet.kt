/*
 * Captures a device model recommendation, its three action callbacks, labels, colors, a ModeStore
 * and four flags. When invoked in a SheetScope, it passes modelState.value and an
 * OnboardingStepContent built from every captured value to ResultUtils.animatedContent under the
 * label onboardingStepTransition. After that it emits a spacer padded by 8 dp. The sheet holds no
 * state of its own and reads modelState.value afresh on each composition.
 */
package app.chat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veldafen.ai.domain.model.DeviceModelRecommendation
import com.veldafen.ai.domain.model.Plugin

class DeviceModelSheet( val recommendation: DeviceModelRecommendation,
    val onPrimaryAction: () -> Unit,
    val onSecondaryAction: () -> Unit,
    val onTertiaryAction: () -> Unit,
    val memoryGb: Float?,
    val deviceLabel: String,
    val recommendedName: String,
    val subtitle: String,
    val onSelect: (Plugin?) -> Unit,
    val colors: AppUiColors,
    val modelState: ModeStore,
    val isLoading: Boolean,
    val isEnabled: Boolean,
    val isSelected: Boolean,
    val isExpanded: Boolean
) : Function3<SheetScope, Composer, Int, Unit> {
    override operator fun invoke(
        p1: SheetScope,
        p2: Composer,
        p3: Int
    ) {
        // When the changed bits show nothing to redo and the composer is skipping, the whole group
        // is skipped, so neither the animated content nor the spacer is emitted again.
        if ((p3 and 0x11) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            ResultUtils.animatedContent(
                modelState.value,
                null,
                UnitFn.transitionSpec,
                null,
                "onboardingStepTransition",
                null,
                composableLambda(
                    p2,
                    -1346451720,
                    true,
                    OnboardingStepContent(
                        recommendation,
                        onPrimaryAction,
                        onSecondaryAction,
                        onTertiaryAction,
                        memoryGb,
                        deviceLabel,
                        recommendedName,
                        subtitle,
                        onSelect,
                        colors,
                        modelState,
                        isLoading,
                        isEnabled,
                        isSelected,
                        isExpanded
                    )
                ),
                p2,
                1597824,
                42
            )
            // The spacer sits in the same group as the animated block, so both are skipped or
            // emitted together.
            ComparisonUtils.spacer(p2, Modifier.padding(8.dp))
        }
    }
}
