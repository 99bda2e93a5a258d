/*
 * Runs a loop once per frame while the composition is alive. It smooths the incoming level and
 * adds samples in fixed 55 ms steps to a rolling buffer of 80 entries. After each frame it
 * publishes the elapsed time, a copy of the buffer and a running drop counter to the output
 * states.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameMillis
import kotlinx.coroutines.isActive
import kotlin.math.exp
import kotlin.math.sin

/**
 * Frame-driven waveform collection for the recording visualization.
 *
 * The level state is sampled every 55 ms (~18Hz) into a rolling window of 80 points, with
 * attack/release smoothing and a small per-sample modulation.
 */
@Composable
internal fun WaveformCollector(
    levelState: MutableState<Float>,
    waveformTimeState: MutableDoubleState,
    waveformState: MutableState<List<Float>>,
    frameIndexState: MutableIntState
) {
    LaunchedEffect(Unit) {
        val samples = mutableListOf<Float>()
        val maxSamples = 80
        // Starts at -50 to offset the 50 zero samples prefilled below, and rises by one for each
        // sample removed from the front.
        var droppedCount = -50
        for (i in 0 until 50) {
            samples.add(0f)
        }

        var lastFrameTimeMillis = 0L
        var elapsed = 0.0
        var nextSampleTime = 0.0
        var frameIndex = 0
        var smoothLevel = 0f
        while (isActive) {
            withFrameMillis { frameTimeMillis ->
                val dt = if (lastFrameTimeMillis == 0L) 16f
                    else (frameTimeMillis - lastFrameTimeMillis).coerceIn(0L, 100L).toFloat()
                lastFrameTimeMillis = frameTimeMillis
                elapsed += dt

                val target = levelState.value
                // Rising is fast and falling is slow. With dt 16, a rise moves about 85% of the
                // way to the target, while a fall moves about 27%.
                val smoothingRate = if (target > smoothLevel) 0.12f else 0.02f
                smoothLevel += (target - smoothLevel) * (1f - exp(-smoothingRate * dt))
                if (smoothLevel < 0.015f) smoothLevel = 0f

                val sampleInterval = 55.0
                while (elapsed >= nextSampleTime) {
                    nextSampleTime += sampleInterval
                    frameIndex++
                    val sample = if (smoothLevel <= 0.015f) {
                        0f
                    } else {
                        // The flutter stays between 0.7 and 1.0, and any nonzero sample is lifted
                        // to at least 0.12.
                        val flutter = 0.85f + 0.15f * sin(frameIndex * 0.42f)
                        (smoothLevel * flutter).coerceIn(0.12f, 1f)
                    }
                    samples.add(sample)
                    if (samples.size > maxSamples) {
                        samples.removeAt(0)
                        droppedCount++
                    }
                }

                waveformTimeState.doubleValue = elapsed
                waveformState.value = samples.toList()
                frameIndexState.intValue = droppedCount
            }
        }
    }
}
