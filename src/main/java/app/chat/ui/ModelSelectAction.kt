/*
 * Selection handler: when canSwitch or isDefault is true it sets selectedState to 2. Only when
 * both are false does it call onSelect with the recommendation's modelInfo.
 */
package app.chat.ui

import androidx.compose.runtime.MutableIntState
import com.veldafen.ai.domain.model.DeviceModelRecommendation
import com.veldafen.ai.domain.model.ModelInfo

class ModelSelectAction(private val canSwitch: Boolean, private val isDefault: Boolean, private val onSelect: (ModelInfo) -> Unit, private val recommendation: DeviceModelRecommendation, private val selectedState: MutableIntState) : Function0<Unit> { override fun invoke() { if (canSwitch) selectedState.intValue = 2 else if (isDefault) selectedState.intValue = 2 else onSelect(recommendation.modelInfo) } }
