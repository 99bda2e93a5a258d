package app.settings

import app.chat.ui.SettingsChangeHandler
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.SubscriptionGateHandler
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.domain.model.SubscriptionTier
import components.SettingSliders
import shapes.GroupShapes

/** Memory section of the device settings list: context size, batch sizes and CPU thread sliders. */
class DeviceSettingsContent(
    private val colors: AppUiColors,
    private val onValueChange: (Any?) -> Unit,
    private val maxCpuThreads: Int,
    private val settings: m0.a1_2,
    private val tierState: m0.x2_2,
    private val onSelectionChange: m0.a1_2,
    private val defaultSelection: m0.a1_2,
) : Function3<androidx.compose.foundation.lazy.a_2, m0.l_2, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: androidx.compose.foundation.lazy.a_2, composer: m0.l_2, changed: Int) {
        // This matches only when bit 4 is set and bit 0 is clear: changed 16 matches and 17 does
        // not. When it matches and D() returns true, only P() runs.
        if ((changed and 0x11) == 16 && (composer as m0.p_2).D()) {
            (composer as m0.p_2).P()
        } else {
            // The same 8f spacing feeds both the column arrangement and every groupedItemShape
            // call, so the gaps and the shapes stay in step.
            val spacing = 8f
            val arrangement = x.h.i(spacing)
            val composerImpl = composer as m0.p_2
            composerImpl.V(-483455358)
            val modifierCompanion = y0.m_2.Companion
            val horizontalAlignment = y0.a_2.m
            val columnPolicy = x.r_2.a(arrangement, horizontalAlignment, composerImpl)
            composerImpl.V(-1323940314)
            val keyHash = composerImpl.P
            val localMap = composerImpl.n()
            val nodeFactory = t1.i_2.b
            val columnContent = r1.z0_2.h(modifierCompanion)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.k0()
            }
            val setMeasurePolicy = t1.i_2.e
            m0.q_2.R(setMeasurePolicy, columnPolicy, composerImpl)
            val setLocalMap = t1.i_2.d
            m0.q_2.R(setLocalMap, localMap, composerImpl)
            val setKeyHash = t1.i_2.f
            if (composerImpl.O || composerImpl.L() != keyHash) {
                p8.a_2.s(keyHash, composerImpl, keyHash, setKeyHash)
            }
            // Everything from the header to the final x calls sits inside this outer column.
            p8.a_2.w(composerImpl, columnContent, composerImpl, 0, 2058660585)
            val header = n2.q_2.t0(composerImpl, R.string.device_settings_memory_header)
            val headerColor = colors.secondaryText
            val accent = colors.accent
            val headerSize = n2.a0_2.B(11.5)
            val headerWeight = g2.d0.r
            val letterSpacing = n2.a0_2.B(0.8)
            k0.v2_2.b(header, androidx.compose.foundation.layout.a_2.o(modifierCompanion, 12f, 0.0f, 0.0f, 0.0f, 14), headerColor, headerSize, headerWeight, null, letterSpacing,
                    null, 0L, 0, false, 0, 0, null, composerImpl, 12782640, 0, 130896)
            val fillWidth = androidx.compose.foundation.layout.d_2.e(modifierCompanion, 1.0f)
            // The inner column fills the width and holds the four sliders.
            val innerPolicy = a0.h1_2.q(3, composerImpl, -483455358, horizontalAlignment, composerImpl)
            composerImpl.V(-1323940314)
            val innerKeyHash = composerImpl.P
            val innerLocalMap = composerImpl.n()
            val innerContent = r1.z0_2.h(fillWidth)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(setMeasurePolicy, innerPolicy, composerImpl)
            m0.q_2.R(setLocalMap, innerLocalMap, composerImpl)
            if (composerImpl.O || composerImpl.L() != innerKeyHash) {
                p8.a_2.s(innerKeyHash, composerImpl, innerKeyHash, setKeyHash)
            }
            p8.a_2.w(composerImpl, innerContent, composerImpl, 0, 2058660585)
            val contextLabel = n2.q_2.t0(composerImpl, R.string.device_settings_context_size)
            val settingsState: m0.x2_2 = settings
            // A context size of zero or less falls back to 4096.
            val contextSize = if ((settingsState.value as DeviceSettingsEntity).contextSize <= 0) 4096f
                    else (settingsState.value as DeviceSettingsEntity).contextSize.toFloat()
            val tier = tierState.value as SubscriptionTier
            val cornerRadius = 22f
            // The four sliders pass positions 0 to 3 with a count of 4, in the order they are
            // emitted below.
            val contextShape = GroupShapes.groupedItemShape(cornerRadius, 0, 4, spacing)
            composerImpl.V(1590359119)
            val contextCallbackChanged = composerImpl.h(onValueChange)
            var contextChange = composerImpl.L()
            val empty = m0.k_2.b
            // The stored handler is replaced when onValueChange differs from the last call or
            // nothing is stored yet; otherwise the previous SettingsChangeHandler is reused. Codes
            // 10 to 13 are distinct per slider.
            if (contextCallbackChanged || contextChange == empty) {
                contextChange = SettingsChangeHandler(10, onValueChange)
                composerImpl.h0(contextChange)
            }
            val onContextChange = contextChange as (Float) -> Unit
            composerImpl.r(false)
            val accentColor = e1.y_2(accent)
            composerImpl.V(1590359348)
            var gateHandler = composerImpl.L()
            // Unlike the slider handlers, this one is built only when nothing is stored, so later
            // onSelectionChange or defaultSelection values do not replace it.
            if (gateHandler == empty) {
                gateHandler = SubscriptionGateHandler(onSelectionChange, defaultSelection, 4)
                composerImpl.h0(gateHandler)
            }
            val onGate = gateHandler as (Any?) -> Unit
            composerImpl.r(false)
            // Only the context slider receives the tier and the gate handler; the other three
            // sliders take neither.
            SettingSliders.tierGatedSlider(contextSize, onContextChange, tier, null, contextLabel, true, accentColor, contextShape, onGate, composerImpl, 100859904, 8)
            val batchLabel = n2.q_2.t0(composerImpl, R.string.device_settings_batch_size)
            // The bounds 64 and 2048 given to O here are the same ones used for the slider range
            // below.
            val batchSize = n2.q_2.O((settingsState.value as DeviceSettingsEntity).batchSize.toFloat(), 64.0f, 2048.0f)
            composerImpl.V(1590360165)
            val batchCallbackChanged = composerImpl.h(onValueChange)
            var batchChange = composerImpl.L()
            if (batchCallbackChanged || batchChange == empty) {
                batchChange = SettingsChangeHandler(11, onValueChange)
                composerImpl.h0(batchChange)
            }
            val onBatchChange = batchChange as (Float) -> Unit
            composerImpl.r(false)
            SettingSliders.settingSlider(batchLabel, batchSize, onBatchChange, o9.f_2(64.0f, 2048.0f), null, true, e1.y_2(accent), GroupShapes.groupedItemShape(cornerRadius, 1, 4, spacing),
                    DeviceSettingsSingletons.batchSizeContent, composerImpl, 100859904, 16)
            val ubatchLabel = n2.q_2.t0(composerImpl, R.string.device_settings_ubatch_size)
            val ubatchSize = n2.q_2.O((settingsState.value as DeviceSettingsEntity).ubatchSize.toFloat(), 64.0f, 2048.0f)
            composerImpl.V(1590360980)
            val ubatchCallbackChanged = composerImpl.h(onValueChange)
            var ubatchChange = composerImpl.L()
            if (ubatchCallbackChanged || ubatchChange == empty) {
                ubatchChange = SettingsChangeHandler(12, onValueChange)
                composerImpl.h0(ubatchChange)
            }
            val onUbatchChange = ubatchChange as (Float) -> Unit
            composerImpl.r(false)
            SettingSliders.settingSlider(ubatchLabel, ubatchSize, onUbatchChange, o9.f_2(64.0f, 2048.0f), null, true, e1.y_2(accent), GroupShapes.groupedItemShape(cornerRadius, 2, 4, spacing),
                    DeviceSettingsSingletons.ubatchSizeContent, composerImpl, 100859904, 16)
            val threadsLabel = n2.q_2.t0(composerImpl, R.string.device_settings_cpu_threads)
            val cpuThreads = (settingsState.value as DeviceSettingsEntity).cpuThreads.toFloat()
            val maxThreads = maxCpuThreads.toFloat()
            // The upper bound comes from maxCpuThreads, so with maxCpuThreads 0 both bounds are 0.
            val threads = n2.q_2.O(cpuThreads, 0.0f, maxThreads)
            composerImpl.V(1590361813)
            val threadsCallbackChanged = composerImpl.h(onValueChange)
            var threadsChange = composerImpl.L()
            if (threadsCallbackChanged || threadsChange == empty) {
                threadsChange = SettingsChangeHandler(13, onValueChange)
                composerImpl.h0(threadsChange)
            }
            val onThreadsChange = threadsChange as (Float) -> Unit
            composerImpl.r(false)
            SettingSliders.settingSlider(threadsLabel, threads, onThreadsChange, o9.f_2(0.0f, maxThreads), null, true, e1.y_2(accent), GroupShapes.groupedItemShape(cornerRadius, 3, 4, spacing),
                    DeviceSettingsSingletons.cpuThreadsContent, composerImpl, 100859904, 16)
            // Two calls, matching the inner and outer column setups begun above.
            p8.a_2.x(composerImpl, false, true, false, false)
            p8.a_2.x(composerImpl, false, true, false, false)
        }
    }
}
