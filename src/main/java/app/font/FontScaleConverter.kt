package app.font

import java.util.Arrays

/**
 * Describes the correspondence between scalable-pixel values and dp values. This correspondence is
 * defined by an array of scalable-pixel values and an arrays of dp values which respectively
 * correspond to each other. Two neighbouring pairs of values define a range, and all other
 * scalable-pixel values are interpolated from that range.
 */
class FontScaleConverter
/**
 * Constructs a new FontScaleConverter which converts scalable-pixels to dp, and back. Pixel
 * values in [toDpValues] correspond to the pixel-values in [fromSpValues].
 *
 * The arrays must:
 * - Match in length
 * - Be nonzero in length
 */
constructor(
  /**
   * An array of sp values which correlate to [toDpValues].
   */
  val fromSpValues: FloatArray,
  /**
   * An array of dp values which correlate to [fromSpValues].
   */
  val toDpValues: FloatArray
) : androidx.compose.ui.unit.fontscaling.FontScaleConverter {
  init {
    // Fails with IllegalArgumentException on mismatched or empty arrays.
    require(!(fromSpValues.size != toDpValues.size || fromSpValues.size == 0)) {
      "Array lengths must match and be nonzero"
    }
  }

  /**
   * Converts a float value from dp to scalable-pixels.
   *
   * @param dp A float value from dp which will be converted to scalable-pixels.
   * @return A float representing the [dp] value when converted to scalable pixels.
   */
  override fun convertDpToSp(dp: Float): Float {
    // The same interpolation runs with the arrays swapped, so toDpValues must also ascend for the
    // reverse direction.
    return interpolate(dp, toDpValues, fromSpValues)
  }

  /**
   * Converts a float value from scalable-pixels to dp.
   *
   * @param sp A float value from scalable-pixels which will be converted to dp.
   * @return A float representing the [sp] value when converted to dp.
   */
  override fun convertSpToDp(sp: Float): Float {
    return interpolate(sp, fromSpValues, toDpValues)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other == null) {
      return false
    }
    if (other !is FontScaleConverter) {
      return false
    }
    return (Arrays.equals(fromSpValues, other.fromSpValues) &&
        Arrays.equals(toDpValues, other.toDpValues))
  }

  override fun hashCode(): Int {
    // Compares array contents, matching equals.
    var result = Arrays.hashCode(fromSpValues) * 31
    result += Arrays.hashCode(toDpValues)
    return result
  }

  override fun toString(): String {
    return "FontScaleConverter{" +
        "fromSpValues=" +
        Arrays.toString(fromSpValues) +
        ", toDpValues=" +
        Arrays.toString(toDpValues) +
        '}'
  }

  companion object {
    /**
     * Maps [value] from the scale of [sourceValues] onto the scale of [targetValues] by linear
     * interpolation between the surrounding pair of entries.
     */
    private fun interpolate(value: Float, sourceValues: FloatArray, targetValues: FloatArray): Float {
      // With a single pair only an offset is applied: from [10] to [12], 15 becomes 17.
      if (sourceValues.size == 1) {
        return targetValues[0] + (value - sourceValues[0])
      }
      var upper = 1
      // Assumes sourceValues ascend. The scan stops at the last index, so values beyond either end
      // extrapolate along the first or last segment.
      while (upper < sourceValues.size - 1 && value > sourceValues[upper]) {
        upper++
      }
      val lower = upper - 1
      // Example: from [8, 10, 20] to [8, 12, 30], value 15 gives upper 2, lower 1, fraction 0.5,
      // result 21.
      val span = sourceValues[upper] - sourceValues[lower]
      // Equal neighbouring source entries would divide by zero, so the lower target is returned.
      if (span == 0f) {
        return targetValues[lower]
      }
      val fraction = (value - sourceValues[lower]) / span
      return targetValues[lower] + fraction * (targetValues[upper] - targetValues[lower])
    }
  }
}
