package io.ak1.rangvikalp

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The picker's theme.
 *
 * @param surface card background.
 * @param border card outline.
 * @param surfaceInset background of the steps panel, the tab strip and the hex row.
 * @param accent ring of the selected swatch and the selected tab.
 * @param onSurface text colour.
 */
@Immutable
data class RangVikalpColors(
    val surface: Color,
    val border: Color,
    val surfaceInset: Color,
    val accent: Color,
    val onSurface: Color,
)

/** A plain light theme. */
fun defaultRangVikalpColors(): RangVikalpColors = RangVikalpColors(
    surface = Color.White,
    border = Color(0xFFE5E7EB),
    surfaceInset = Color(0xFFF3F4F6),
    accent = Color(0xFF4F46E5),
    onSurface = Color(0xFF111827),
)
