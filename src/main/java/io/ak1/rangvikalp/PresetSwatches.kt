package io.ak1.rangvikalp

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Swatch-grid picker over **colour families**: [families] is a list of families (each family being an
 * ordered list of colour steps). Each family collapses to one swatch (its [representativeIndex] step);
 * the active family's full steps are shown animated in underneath, with the current colour outlined.
 * The family containing [state]'s colour is open on first composition (the first family otherwise).
 *
 * @param columnsPerRow wrap the families into rows of at most this many; the step rows follow the same grouping.
 * @param representativeIndex which step represents a family in the top grid. Defaults to `5`; it is
 *   clamped to the family's valid indices.
 */
@Composable
fun PresetSwatches(
    state: RangVikalpState,
    families: List<List<Color>>,
    modifier: Modifier = Modifier,
    colors: RangVikalpColors = defaultRangVikalpColors(),
    columnsPerRow: Int = 5,
    representativeIndex: Int = 5,
    familySwatchSize: Dp = 24.dp,
    shadeSwatchSize: Dp = 22.dp,
) {
    // With no families nothing is drawn, and the later families[activeFamily] lookups are never
    // reached.
    if (families.isEmpty()) return
    // Alpha is forced to 1 before every comparison, so a translucent current colour still matches
    // a step with the same RGB. A step whose own alpha is below 1 never matches.
    val current = state.color.copy(alpha = 1f)
    // The family open on first composition, and again whenever [families] changes — the one holding
    // the current colour, if any.
    var activeFamily by remember(families) { mutableStateOf(indexOfFirstFamily(families, current).coerceAtLeast(0)) }
    // Re-sync to the current colour only when it is an exact member of some family but not of the one
    // open; a colour that matches no family leaves the open family as it is.
    val detected = indexOfFirstFamily(families, current)
    // This writes state during composition. It fires only while the open family lacks the current
    // colour, so after one switch the condition is false and recomposition settles.
    if (detected >= 0 && families[activeFamily].none { it == current }) activeFamily = detected

    Column(modifier.fillMaxWidth()) {
        // Representative-colour grid, one swatch per family, wrapped to rows of [columnsPerRow].
        // Pad a short final row with invisible spacers so the swatches keep the same size and spacing.
        families.chunked(columnsPerRow).forEachIndexed { rowIdx, rowFamilies ->
            if (rowIdx > 0) Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                rowFamilies.forEach { family ->
                    val rep = family[representativeIndex.coerceIn(0, family.lastIndex)]
                    // Index within the full [families] list, so repeated representatives open the right row.
                    val familyIdx = families.indexOf(family)
                    // With the default index 5, a 3-step family shows its step 2.
                    Swatch(rep, familySwatchSize, selected = familyIdx == activeFamily, accent = colors.accent) {
                        activeFamily = familyIdx
                        // If rep also belongs to an earlier family, the re-sync leaves this family
                        // open, because it holds the colour.
                        state.setFromColor(rep)
                    }
                }
                // Pads the last row to a full row. For example, 12 families with 5 per row gives
                // rows of 5, 5 and 2, and the last row gets 3 spacers.
                repeat(columnsPerRow - rowFamilies.size) { Spacer(Modifier.size(familySwatchSize)) }
            }
        }

        // Drill-down: the active family's steps, animated in beneath the rep row.
        AnimatedVisibility(
            visible = activeFamily in families.indices,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column {
                Spacer(Modifier.height(24.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surfaceInset),
                    contentAlignment = Alignment.TopStart,
                ) {

                    Column(Modifier.fillMaxWidth().padding(12.dp)) {
                        // A family with 11 steps and 5 per row shows rows of 5, 5 and 1.
                        families[activeFamily].chunked(columnsPerRow).forEachIndexed { rowIdx, rowShades ->
                            if (rowIdx > 0) Spacer(Modifier.height(10.dp))
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                                rowShades.forEach { shade ->
                                    Swatch(shade, shadeSwatchSize, selected = shade == current, accent = colors.accent) {
                                        // Picking a step keeps this family open, because the step
                                        // is a member of it.
                                        state.setFromColor(shade)
                                    }
                                }
                                repeat(columnsPerRow - rowShades.size) { Spacer(Modifier.size(shadeSwatchSize)) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A single swatch. When [selected] it is drawn as a ring around a disc — an [accent] border with a small
 * transparent gap inside it, around a swatch shrunk to make room. Unselected swatches have no outline.
 */
@Composable
internal fun Swatch(color: Color, size: Dp, selected: Boolean, accent: Color, onClick: () -> Unit) {
    val ring = 2.5.dp        // width of the outline
    val gap = 2.dp              // the breathing room between outline and swatch

    // The click target is always the full size, selected or not.
    Box(Modifier.size(size).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        // When selected, an unfilled circle of the full size supplies the accent outline.
        if (selected) Box(Modifier.size(size).clip(CircleShape).border(ring, accent, CircleShape))
        // Selected leaves a gap between that outline and the shrunk swatch; unselected
        // swatches fill their whole box.
        val swatchSize = if (selected) size - (ring + gap) * 2 else size
        // A 24dp selected swatch shrinks to 24 − (2.5 + 2) × 2 = 15dp. The ring box keeps the full
        // 24dp.
        Box(Modifier.size(swatchSize).clip(CircleShape).background(color))
    }
}

/**
 * Returns -1 when no family holds an exactly equal colour. The first match wins when several do.
 */
private fun indexOfFirstFamily(families: List<List<Color>>, color: Color): Int =
    families.indexOfFirst { family -> family.any { it == color } }
