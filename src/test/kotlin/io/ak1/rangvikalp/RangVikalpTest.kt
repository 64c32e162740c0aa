/*
 * Tests the picker with a Compose test rule. They cover the setFromColor round trip, the sequence
 * of onColorChange calls, theme colours in captured pixels, preset navigation, and pointer and
 * text input on the custom view and the circle. Most tests press nodes by their index in
 * tapTargets, so they depend on the card's tree order of tabs, families, steps and presets. Touch
 * points are worked out in dp and converted through px, so they follow the test density.
 */
package io.ak1.rangvikalp

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class RangVikalpTest {
    @get:Rule
    val rule = createComposeRule()

    private val blue700 = Color(0xFF1D4ED8)
    private val green500 = Color(0xFF22C55E)

    // Swatches and tabs, in tree order; the hex field is left out.
    private fun tapTargets() = rule.onAllNodes(hasClickAction() and !hasSetTextAction())

    /**
     * Converts dp to pixels using the rule's density, the same density used for layout.
     */
    private fun px(dp: Dp) = with(rule.density) { dp.toPx() }

    // Edges are anti-aliased, so a drawn pixel is compared within a margin.
    private fun assertDrawn(expected: Color, actual: Color) =
        listOf(expected.red - actual.red, expected.green - actual.green, expected.blue - actual.blue)
            .forEach { assertEquals("$expected drawn as $actual", 0f, it, 0.12f) }

    @Test
    fun setFromColorRoundTripsEveryPaletteColour() {
        // The check is exact Color equality, so any float drift in the HSV round trip fails. The
        // list includes a half-transparent colour, so alpha is checked too.
        val state = RangVikalpState()
        (getColorArray().flatten() + getDefaultRangVikalpPresets() + Color(0x80123456)).forEach {
            state.setFromColor(it)
            assertEquals(it, state.color)
        }
    }

    @Test
    fun reportsInitialColourThenEachDistinctChangeFromCode() {
        val state = RangVikalpState(blue700)
        val seen = mutableListOf<Color>()
        // The callback must fire once for the initial colour, before any change is made.
        rule.setContent { RangVikalp(state = state, onColorChange = { seen += it }) }
        rule.runOnIdle { assertEquals(listOf(blue700), seen) }
        rule.runOnIdle { state.setFromColor(green500) }
        // Waiting for the hex text also waits for recomposition, so the change has reached the
        // card before the next step.
        rule.onNodeWithText("#FF22C55E").assertExists()
        // Setting the same colour again must add nothing to seen, so only distinct changes are
        // reported.
        rule.runOnIdle { state.setFromColor(green500) }
        rule.runOnIdle { assertEquals(listOf(blue700, green500), seen) }
    }

    @Test
    fun drawsTheCallersColours() {
        // The surface and accent colours are replaced with ones unlike the defaults, so the pixel
        // checks cannot pass by chance.
        val theme = defaultRangVikalpColors().copy(surface = Color(0xFF203040), accent = Color(0xFFFF8800))
        rule.setContent { RangVikalp(colors = theme) }
        val card = rule.onRoot().captureToImage().toPixelMap()
        // Samples the middle of the top edge, 6 dp down, which is expected to be the card
        // background.
        assertDrawn(theme.surface, card[card.width / 2, px(6.dp).toInt()])
        val tab = rule.onNodeWithText("Preset").captureToImage().toPixelMap()
        // Samples 3 px inside the Preset tab, which is selected at start and so filled with the
        // accent colour.
        assertDrawn(theme.accent, tab[3, tab.height / 2])
    }

    @Test
    fun presetTabOpensTheColoursFamilyAndPicksSteps() {
        // Tap targets: 2 tabs, then 12 family swatches, then the open family's 11 steps.
        val state = RangVikalpState(blue700)
        // Keeping the groups in mutable state lets the test swap the list later and have the card
        // recompose.
        var groups by mutableStateOf(getColorArray())
        rule.setContent { RangVikalp(state = state, presetGroups = groups) }
        // Index 14 is the first step of the family open for blue700: 2 tabs plus 12 family
        // swatches come before it.
        tapTargets()[14].performClick()
        rule.runOnIdle { assertEquals(Color(0xFFEFF6FF), state.color) }
        // The tenth family swatch sets the colour and opens that family's steps.
        tapTargets()[2 + 9].performClick()
        rule.runOnIdle { assertEquals(Color(0xFFA855F7), state.color) }
        tapTargets()[14 + 2].performClick()
        rule.runOnIdle { assertEquals(Color(0xFFE9D5FF), state.color) }
        val step = tapTargets()[14 + 2].captureToImage().toPixelMap()
        // The selected step's left edge is expected to show the accent ring.
        assertDrawn(defaultRangVikalpColors().accent, step[1, step.height / 2])
        // A shorter list while a later family is open: the colour's family in it opens.
        rule.runOnIdle { groups = listOf(listOf(Color(0xFFE9D5FF))) }
        // The count is 2 tabs, the one family, and its one step.
        tapTargets().assertCountEquals(2 + 1 + 1)
    }

    @Test
    fun tabStripSwitchesToTheCustomView() {
        rule.setContent { RangVikalp() }
        rule.onNodeWithText("Custom").performClick()
        // The two tabs and the eight presets; the family swatches are gone.
        tapTargets().assertCountEquals(2 + 8)
    }

    @Test
    fun customViewControlsSetTheColour() {
        val state = RangVikalpState(blue700)
        rule.setContent {
            // With showTabs false the strip is not drawn, so no "Preset" text exists.
            RangVikalp(Modifier.width(300.dp), state, initialTab = RangVikalpTab.Custom, showTabs = false)
        }
        rule.onNodeWithText("Preset").assertDoesNotExist()
        // The 272dp box sits inside the 14dp padding; the sliders, 22dp tall and 6dp apart, 12dp below.
        val pad = px(14.dp)
        val side = px(272.dp)
        rule.onRoot().performTouchInput {
            // The drag starts a quarter of the way into the box and ends past its top-right
            // corner. Clamping gives saturation 1 and value 1.
            down(Offset(pad + side / 4, pad + side / 4))
            moveTo(Offset(pad + side + 40f, pad - 40f))
            up()
        }
        rule.runOnIdle { assertEquals(1f to 1f, state.saturation to state.value) }
        // x maps to saturation and y inverted maps to value. A point a quarter across and three
        // quarters down gives saturation 0.25 and value 1 − 0.75 = 0.25.
        rule.onRoot().performTouchInput { click(Offset(pad + side / 4, pad + side * 3 / 4)) }
        rule.runOnIdle {
            assertEquals(0.25f, state.saturation, 0.01f)
            assertEquals(0.25f, state.value, 0.01f)
        }
        // The hue slider's centre is the 12 dp gap plus half of its 22 dp height, so 23 dp below
        // the box. The alpha slider is 22 + 6 = 28 dp lower.
        val hueY = pad + side + px(23.dp)
        rule.onRoot().performTouchInput { click(Offset(pad + side / 2, hueY)) }
        // The middle of the track is fraction 0.5, so the hue is 0.5 × 360 = 180.
        rule.runOnIdle { assertEquals(180f, state.hue, 2f) }
        rule.onRoot().performTouchInput { click(Offset(pad + side * 3 / 4, hueY + px(28.dp))) }
        rule.runOnIdle { assertEquals(0.75f, state.alpha, 0.01f) }

        tapTargets()[2].performClick()
        // The expected colour is opaque, so picking it also resets alpha from 0.75 to 1.
        rule.runOnIdle { assertEquals(Color(0xFFEF4444), state.color) }

        val hex = rule.onNode(hasSetTextAction())
        hex.performTextReplacement("#80ff0000")
        rule.runOnIdle { assertEquals(Color(0x80FF0000), state.color) }
        // Five digits, non-hex letters and seven digits all fail the pattern, so the colour stays
        // unchanged.
        listOf("12345", "GG0000", "#1234567").forEach { hex.performTextReplacement(it) }
        rule.runOnIdle { assertEquals(Color(0x80FF0000), state.color) }
        // Six digits get alpha FF, so the earlier 0x80 alpha is replaced.
        hex.performTextReplacement("00ff00")
        rule.runOnIdle { assertEquals(Color.Green, state.color) }
    }

    @Test
    fun circleMapsPressesOnTheDiskAndClampsOutsideToItsEdge() {
        val state = RangVikalpState()
        rule.setContent { SaturationValueCircle(state, Modifier.size(200.dp, 100.dp)) }
        // The box is 200 by 100 dp, so the disk fits the height. This press lies inside the disk.
        rule.onRoot().performTouchInput { click(Offset(px(120.dp), px(30.dp))) }
        rule.runOnIdle {
            assertEquals(0.6f, state.saturation, 0.01f)
            assertEquals(0.7f, state.value, 0.01f)
        }
        // This press is at mid-height near the right edge, outside the disk, and is expected to
        // map to a point on the disk's edge.
        rule.onRoot().performTouchInput { click(Offset(px(199.dp), px(50.dp))) }
        rule.runOnIdle {
            assertEquals(0.75f, state.saturation, 0.01f)
            assertEquals(0.5f, state.value, 0.01f)
        }
    }
}
