/*
 * Renders a circular saturation/value picker and turns touches on it into state updates. Each
 * press and drag position goes through updateSVOnDisk, which writes saturation and value on the
 * shared state. The draw lambda reads those fields and pureHueColor to paint the gradients and
 * place the thumb.
 */
package io.ak1.rangvikalp

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Saturation × Value picker drawn on the center disk.
 *
 * Horizontal axis = saturation (0 = left, 1 = right).
 * Vertical axis = value (1 = top/bright, 0 = bottom/dark).
 * Pressing places the thumb at the matching point; dragging tracks it.
 * Points outside the disk are clamped onto its edge.
 */
@Composable
fun SaturationValueCircle(
    state: RangVikalpState,
    modifier: Modifier = Modifier,
    thumbRadius: Dp = 11.dp,
) {
    // Keyed on state so that a new state object gets a handler that writes to it; size here is the
    // input area's size in whole pixels.
    val pointerHandler = remember(state) {
        PointerInputEventHandler {
            awaitEachGesture {
                val down = awaitFirstDown()
                state.updateSVOnDisk(down.position, size.width, size.height)
                // Consuming the down and each drag change marks them as handled for other pointer
                // handlers.
                down.consume()
                drag(down.id) { change ->
                    state.updateSVOnDisk(change.position, size.width, size.height)
                    change.consume()
                }
            }
        }
    }
    val onDraw = remember<DrawScope.() -> Unit>(state, thumbRadius) {
        {
            // White-to-hue across sets saturation; the black overlay below darkens toward the
            // bottom, matching the value mapping.
            drawRect(
                brush = Brush.horizontalGradient(listOf(Color.White, state.pureHueColor)),
            )
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black)),
            )

            val radiusPx = thumbRadius.toPx()
            val cx = this.size.width / 2f
            val cy = this.size.height / 2f
            // Subtracts the thumb radius plus 1 dp so the whole thumb stays inside the circular
            // clip: a 200 px square at density 1 with an 11 dp thumb gives 88.
            val maxR = minOf(this.size.width, this.size.height) / 2f - radiusPx - 1.dp.toPx()
            val rawX = state.saturation * this.size.width
            val rawY = (1f - state.value) * this.size.height
            val dx = rawX - cx
            val dy = rawY - cy
            val dist = sqrt(dx * dx + dy * dy)
            // Saturation 1 and value 1 on that square give (200, 0), a distance of about 141.4 and
            // a scale of about 0.62, so the thumb is drawn at about (162, 38).
            val (tx, ty) = if (dist > maxR && dist > 0f) {
                val scale = maxR / dist
                (cx + dx * scale) to (cy + dy * scale)
            } else {
                rawX to rawY
            }
            drawPickerThumb(
                position = Offset(tx, ty),
                radiusPx = radiusPx,
            )
        }
    }
    Canvas(
        modifier = modifier
            .clip(CircleShape)
            .pointerInput(state, pointerHandler),
        onDraw = onDraw,
    )
}

private fun RangVikalpState.updateSVOnDisk(position: Offset, width: Int, height: Int) {
    // Guards the divisions by width and height.
    if (width <= 0 || height <= 0) return
    val cx = width / 2f
    val cy = height / 2f
    val maxR = min(width, height) / 2f
    val dx = position.x - cx
    val dy = position.y - cy
    val dist = sqrt(dx * dx + dy * dy)
    // Corners can't be reached: a touch at (0, 0) on a 200 px square moves to about (29.3, 29.3),
    // which gives saturation 0.15 and value 0.85.
    val clampedX = if (dist > maxR && dist > 0f) cx + dx * (maxR / dist) else position.x
    val clampedY = if (dist > maxR && dist > 0f) cy + dy * (maxR / dist) else position.y
    saturation = (clampedX / width).coerceIn(0f, 1f)
    // Top = bright, bottom = dark → value decreases downward.
    value = (1f - clampedY / height).coerceIn(0f, 1f)
}
