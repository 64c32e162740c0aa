/*
 * Builds the controls of the picker card: a tab strip, hue and alpha sliders, a hex text row, a
 * row of preset swatches, and the thumb the sliders draw. Each control reads the shared
 * RangVikalpState while composing or drawing, and writes back through its properties or
 * setFromColor, so one write redraws every control that reads it. Both sliders use SliderTrack,
 * which turns the pointer's x into a fraction from 0 to 1; each slider scales that fraction into
 * its own property. TabStrip does not change the state itself: it only reports the chosen index to
 * its caller.
 */
package io.ak1.rangvikalp

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** The picker's tabs, in the tab strip's order. */
enum class RangVikalpTab(val label: String) {
    /**
     * The label is the text shown on the tab; tests find the tabs by this text.
     */
    Preset("Preset"),
    Custom("Custom"),
}

/** One tab per label; the selected one is filled with the accent colour. */
@Composable
internal fun TabStrip(
    labels: List<String>,
    selectedIndex: Int,
    colors: RangVikalpColors,
    onSelect: (Int) -> Unit
) {
    // The 50% rounding gives the strip pill-shaped ends, and the 4 dp padding leaves a margin
    // around the selected pill.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(50)).background(colors.surfaceInset).padding(4.dp)
    ) {
        // Each label gets weight 1f, so all tabs share the width equally whatever their text
        // length. The index passed to onSelect is the label's position in labels.
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // If selectedIndex matches no index, no tab is filled and all labels use onSurface.
            BasicText(
                label,
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(50))
                    .background(if (selected) colors.accent else Color.Transparent)
                    .clickable { onSelect(index) }
                    .padding(vertical = 8.dp),
                style = TextStyle(
                    color = if (selected) colors.surface else colors.onSurface,
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}

// The hue spectrum, 0 to 360 in steps of 60.
private val HueSpectrum = (0..6).map { Color.hsv(it * 60f, 1f, 1f) }

/** Hue from 0 (left) to 360 (right). */
@Composable
internal fun HueSlider(state: RangVikalpState) =
    SliderTrack(state, state.hue / 360f, Brush.horizontalGradient(HueSpectrum)) { hue = it * 360f }

/** Alpha from transparent (left) to the opaque current colour (right). */
@Composable
internal fun AlphaSlider(state: RangVikalpState) {
    // Alpha is forced to 1 so the gradient ends at the fully opaque colour even when the current
    // alpha is low. For example, red at alpha 0.5 gives a track from transparent red to opaque
    // red.
    val opaque = state.color.copy(alpha = 1f)
    SliderTrack(state, state.alpha, Brush.horizontalGradient(listOf(opaque.copy(alpha = 0f), opaque))) { alpha = it }
}

/**
 * A horizontal track filled with [brush] and a thumb at [fraction] of its width. Pressing or
 * dragging hands the pointer's x, as a fraction clamped to 0–1, to [update].
 */
@Composable
private fun SliderTrack(
    state: RangVikalpState,
    fraction: Float,
    brush: Brush,
    update: RangVikalpState.(Float) -> Unit
) {
    // Keyed on state alone, so the handler and the pointerInput keys stay the same while a drag
    // writes values. A gesture in progress is therefore not restarted by the recompositions its
    // own writes cause.
    val pointerHandler = remember(state) {
        PointerInputEventHandler {
            // After all pointers lift, awaitEachGesture waits for the next press, so each press
            // starts a fresh gesture.
            awaitEachGesture {
                // The press itself sets the value, so a tap without a drag moves the thumb
                // straight to that point.
                val down = awaitFirstDown()
                // A zero width before layout would divide by zero; the press is then ignored.
                if (size.width > 0) state.update((down.position.x / size.width).coerceIn(0f, 1f))
                // Consuming the down event and each drag change keeps enclosing pointer handlers
                // from acting on the same pointer.
                down.consume()
                // Follows this pointer until it lifts, even outside the track. Positions are
                // clamped, so x = −30 px gives 0, and any x past the width gives 1.
                drag(down.id) { change ->
                    if (size.width > 0) state.update((change.position.x / size.width).coerceIn(0f, 1f))
                    change.consume()
                }
            }
        }
    }
    // In pointerInput, size is this canvas's own size, so x / size.width is the fraction along the
    // drawn track.
    Canvas(
        Modifier.fillMaxWidth().height(22.dp).clip(RoundedCornerShape(50)).pointerInput(state, pointerHandler)
    ) {
        // A horizontal gradient with no bounds given spans the whole draw width, so brush position
        // 0 and 1 line up with fraction 0 and 1.
        drawRect(brush)
        // Half the height minus 1 dp: at density 1 the 22 dp track gives 11 − 1 = 10 px.
        val radiusPx = size.height / 2f - 1.dp.toPx()
        // The thumb is held inside the track's ends; the stored value still reaches 0 and 1.
        val x = (fraction * size.width).coerceIn(radiusPx, (size.width - radiusPx).coerceAtLeast(radiusPx))
        drawPickerThumb(Offset(x, size.height / 2f), radiusPx)
    }
}

/**
 * matchEntire is used with this pattern, so only an optional '#' followed by exactly 6 or 8 hex
 * digits passes; 5 or 7 digits fail. Group 1 holds the digits without the '#'. The digits are
 * parsed as a Long because 8 digits such as 80FF0000 exceed the Int range. Six digits get alpha FF
 * ORed in; eight digits are read as AARRGGBB.
 */
private val HexPattern = Regex("#?([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})")

/**
 * The current colour as `#AARRGGBB` text. Typing a full `RRGGBB` or `AARRGGBB` value, with or
 * without `#`, sets the colour; anything else leaves it as it is.
 */
@Composable
internal fun HexRow(state: RangVikalpState, colors: RangVikalpColors) {
    // The hex format is eight zero-padded upper-case digits, with alpha first.
    val hex = "#%08X".format(state.color.toArgb())
    // Keyed on the colour's hex, so the text follows a change made elsewhere.
    var text by remember(hex) { mutableStateOf(hex) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.surfaceInset)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This preview shows the current colour, including its alpha, over surfaceInset.
        Box(Modifier.size(24.dp).clip(CircleShape).background(state.color))
        Spacer(Modifier.width(10.dp))
        // Partial input such as "#12" stays in the field without being applied, and surrounding
        // spaces are trimmed before matching. When valid input changes the colour, hex changes and
        // the remembered text resets to the canonical form, so typing "00ff00" shows "#FF00FF00".
        BasicTextField(
            value = text,
            onValueChange = { typed ->
                text = typed
                val digits = HexPattern.matchEntire(typed.trim())?.groupValues?.get(1)
                    ?: return@BasicTextField
                val argb = digits.toLong(16)
                state.setFromColor(Color(if (digits.length == 6) argb or 0xFF000000 else argb))
            },
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = TextStyle(color = colors.onSurface, fontFamily = FontFamily.Monospace),
            cursorBrush = SolidColor(colors.onSurface)
        )
    }
}

/** One swatch per preset; clicking one sets the colour to it. */
@Composable
internal fun PresetsRow(state: RangVikalpState, presets: List<Color>, colors: RangVikalpColors) {
    // SpaceBetween spreads the swatches over the full width, with the first and last ones at the
    // edges.
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        // Selection uses exact Color equality, so a colour that differs from a preset in any
        // channel marks no swatch.
        presets.forEach { preset ->
            Swatch(preset, 24.dp, selected = preset == state.color, accent = colors.accent) {
                state.setFromColor(preset)
            }
        }
    }
}

/** The selector thumb: a white ring with a dark edge, so it shows on light and dark colours. */
internal fun DrawScope.drawPickerThumb(position: Offset, radiusPx: Float) {
    // The ring is a quarter of the radius wide. Both circles are drawn at radius − ring/2, so the
    // white stroke's outer edge lies at radiusPx. With radius 10, the ring is 2.5 px and the white
    // band spans 7.5–10 px, while the dark stroke, 2 px wider, spans 6.5–11 px. The dark stroke is
    // drawn first, so only about 1 px of it shows on each side of the white band.
    val ring = radiusPx / 4f
    drawCircle(Color.Black.copy(alpha = 0.4f), radiusPx - ring / 2f, position, style = Stroke(ring + 2f))
    drawCircle(Color.White, radiusPx - ring / 2f, position, style = Stroke(ring))
}
