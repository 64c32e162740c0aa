/*
 * Holds the picked colour as hue, saturation, value and alpha floats, and builds a Color from them
 * on each read. This way, every reader of color or pureHueColor follows any write. setFromColor is
 * the only route from a Color into the four fields; the constructor runs it on initialColor.
 * rememberRangVikalpState reads initialColor only on first composition.
 */
package io.ak1.rangvikalp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces

/**
 * The picked colour as hue (0–360), [saturation], [value] and [alpha] (0–1), each held in snapshot
 * state so that drawing and `snapshotFlow { color }` see every change.
 */
@Stable
class RangVikalpState(initialColor: Color = Color.Red) {
    var hue by mutableFloatStateOf(0f)
    var saturation by mutableFloatStateOf(0f)
    var value by mutableFloatStateOf(0f)
    var alpha by mutableFloatStateOf(1f)

    /** The colour that hue, saturation, value and alpha make. */
    val color: Color get() = Color.hsv(hue, saturation, value, alpha)

    /** The hue at full saturation and value: the gradient end of the saturation × value pickers. */
    val pureHueColor: Color get() = Color.hsv(hue, 1f, 1f)

    init {
        setFromColor(initialColor)
    }

    /** Sets hue, saturation, value and alpha so that [RangVikalpState.color] equals [color]. A grey keeps the hue. */
    fun setFromColor(color: Color) {
        // After conversion, the components are sRGB values between 0 and 1, whatever colour space
        // the input used.
        val c = color.convert(ColorSpaces.Srgb)
        val max = maxOf(c.red, c.green, c.blue)
        val delta = max - minOf(c.red, c.green, c.blue)
        // A delta of zero is a grey, where hue is undefined; the old hue is kept, which is 0 at
        // construction.
        if (delta > 0f) {
            hue = 60f * when (max) {
                // mod keeps the red-sector hue non-negative. For red 1, green 0, blue 0.5: (0 −
                // 0.5) / 1 = −0.5, and −0.5 mod 6 is 5.5, so the hue is 330. When channels tie,
                // the first matching branch wins.
                c.red -> ((c.green - c.blue) / delta).mod(6f)
                c.green -> (c.blue - c.red) / delta + 2f
                else -> (c.red - c.green) / delta + 4f
            }
        }
        // A max of zero is black; setting saturation to 0 avoids dividing 0 by 0.
        saturation = if (max > 0f) delta / max else 0f
        value = max
        alpha = c.alpha
    }
}

/** A [RangVikalpState] remembered across recompositions, starting at [initialColor]. */
@Composable
fun rememberRangVikalpState(initialColor: Color = Color.Red): RangVikalpState =
    remember { RangVikalpState(initialColor) }
