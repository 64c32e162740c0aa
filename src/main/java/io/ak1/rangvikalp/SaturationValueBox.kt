package io.ak1.rangvikalp

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.shape.RoundedCornerShape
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
import kotlin.math.sqrt

// -----------------------------------------------------------------------------
// Saturation × Value box: x = saturation (0→1, left→right), y = value (1→0, top→bottom).
// A white→hue horizontal gradient (hue from [RangVikalpState.pureHueColor]) is
// drawn first, then a transparent→black vertical gradient over it, so corners
// resolve to white (sat 0), hue (sat 1 top), and black (bottom). The selector
// thumb sits on the current saturation/value point.
// -----------------------------------------------------------------------------
@Composable
fun SaturationValueBox(
    state: RangVikalpState,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    thumbRadius: Dp = 11.dp
) {
    // The handler only depends on `state`, so it is remembered per state.
    val pointerHandler = remember(state) {
        PointerInputEventHandler {
            awaitEachGesture {
                val down = awaitFirstDown()
                state.updateSV(down.position, size.width, size.height)
                down.consume()
                drag(down.id) { change ->
                    state.updateSV(change.position, size.width, size.height)
                    change.consume()
                }
            }
        }
    }
    Canvas(
        modifier
            .clip(RoundedCornerShape(cornerRadius))
            .pointerInput(state, pointerHandler),
        remember<DrawScope.() -> Unit>(state, thumbRadius, cornerRadius) {
            {
                drawRect(Brush.horizontalGradient(listOf(Color.White, state.pureHueColor)))
                drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
                val thumbRadiusPx = thumbRadius.toPx()
                val cornerRadiusPx = cornerRadius.toPx()
                // Only the drawn thumb is clamped. The stored saturation and value still reach 0
                // and 1.
                val rawX = state.saturation * size.width
                val rawY = (1f - state.value) * size.height
                // The thumb gets an extra 1dp of margin from the clip edge.
                val clamped = clampInsideRoundedRect(
                    x = rawX,
                    y = rawY,
                    width = size.width,
                    height = size.height,
                    cornerRadius = cornerRadiusPx,
                    thumbRadius = thumbRadiusPx + 1.dp.toPx()
                )
                drawPickerThumb(clamped, thumbRadiusPx)
            }
        })
}

private fun RangVikalpState.updateSV(
    position: Offset,
    width: Int,
    height: Int
) {
    // A zero-sized layout would divide by zero. The update is skipped and the previous values are
    // kept.
    if (width <= 0 || height <= 0) return
    saturation = (position.x / width).coerceIn(0f, 1f)
    // y is inverted so the top edge maps to value 1.
    value = (1f - (position.y / height)).coerceIn(0f, 1f)
}

/**
 * Keeps a selector thumb fully inside the rounded picker square.
 *
 * Normal points are clamped by [thumbRadius] against straight edges. Corner regions
 * use the arc radius minus [thumbRadius] so the visible thumb stays inside the clip.
 */
private fun clampInsideRoundedRect(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    cornerRadius: Float,
    thumbRadius: Float
): Offset {
    // coerceIn needs width and height of at least 2 * thumbRadius, or its range is empty.
    val xAxis = x.coerceIn(thumbRadius, width - thumbRadius)
    val yAxis = y.coerceIn(thumbRadius, height - thumbRadius)
    val maxCornerDistance = cornerRadius - thumbRadius
    // When the arc is no larger than the thumb, the corner circle has no room, so only the
    // straight-edge clamp applies.
    if (maxCornerDistance <= 0f) return Offset(xAxis, yAxis)

    // A corner applies only when both axes fall within cornerRadius of their edges. Elsewhere the
    // straight clamp already keeps the thumb inside.
    val inLeft = xAxis < cornerRadius
    val inRight = xAxis > width - cornerRadius
    val inTop = yAxis < cornerRadius
    val inBottom = yAxis > height - cornerRadius
    val centerX: Float
    val centerY: Float
    when {
        inLeft && inTop -> {
            centerX = cornerRadius; centerY = cornerRadius
        }

        inRight && inTop -> {
            centerX = width - cornerRadius; centerY = cornerRadius
        }

        inLeft && inBottom -> {
            centerX = cornerRadius; centerY = height - cornerRadius
        }

        inRight && inBottom -> {
            centerX = width - cornerRadius; centerY = height - cornerRadius
        }

        else -> return Offset(xAxis, yAxis)
    }

    val dx = xAxis - centerX
    val dy = yAxis - centerY
    val distance = sqrt(dx * dx + dy * dy)
    if (distance <= maxCornerDistance) return Offset(xAxis, yAxis)
    // Pulls the point back onto the circle of radius maxCornerDistance around the arc centre. With
    // cornerRadius 20 and thumbRadius 12, the limit is 8; (12,12) against centre (20,20) is about
    // 11.31 away, so scale is about 0.707 and gives about (14.34,14.34).
    val scale = maxCornerDistance / distance
    return Offset(centerX + dx * scale, centerY + dy * scale)
}
