package io.ak1.rangvikalp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Compose color picker with a Preset tab and a Custom tab.
 *
 * @param state live [RangVikalpState]; create with [rememberRangVikalpState].
 * @param presets swatches shown in the presets row of the Custom tab. Defaults to
 *   [getDefaultRangVikalpPresets].
 * @param presetGroups grouped swatches shown on the Preset tab. Defaults to [getColorArray].
 * @param colors a [RangVikalpColors] theme. Defaults to [defaultRangVikalpColors].
 * @param initialTab which tab to show first.
 * @param showTabs set false to hide the in-picker tab bar (use your own tabs).
 * @param onColorChange called whenever the picked color changes.
 */
@Composable
fun RangVikalp(
  modifier: Modifier = Modifier,
  state: RangVikalpState = rememberRangVikalpState(),
  presets: List<Color> = getDefaultRangVikalpPresets(),
  presetGroups: List<List<Color>> = getColorArray(),
  colors: RangVikalpColors = defaultRangVikalpColors(),
  initialTab: RangVikalpTab = RangVikalpTab.Preset,
  showTabs: Boolean = true,
  onColorChange: (Color) -> Unit = { }
) {
  // Keyed on state, so passing a new state restarts collection. snapshotFlow emits the current
  // color on start, so onColorChange also fires once with the initial color. distinctUntilChanged
  // drops repeated equal values.
  // The latest onColorChange is called, even when the caller passes a new lambda.
  val currentOnColorChange by rememberUpdatedState(onColorChange)
  LaunchedEffect(state) {
    snapshotFlow { state.color }
      .distinctUntilChanged()
      .collect { currentOnColorChange(it) }
  }

  // initialTab is read only on first composition. Later changes to it do not switch the tab.
  val selectedTab = remember { mutableStateOf(initialTab) }

  PickerCard(colors = colors, modifier = modifier) {
    if (showTabs) {
      TabStrip(
        labels = RangVikalpTab.entries.map { it.label },
        selectedIndex = selectedTab.value.ordinal,
        colors = colors,
        onSelect = { selectedTab.value = RangVikalpTab.entries[it] }
      )
      Spacer(Modifier.height(14.dp))
    }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
      // Both tabs share this minimum height, so switching tabs does not resize the card. The
      // Custom tab's square box is maxWidth tall, and the extra height covers the rows below it.
      // For example, a 300dp width gives a 468dp minimum.
      val sharedMinHeight = maxWidth + CustomViewExtraHeight
      Box(
        Modifier.fillMaxWidth().heightIn(min = sharedMinHeight)
      ) {
        when (selectedTab.value) {
          RangVikalpTab.Preset ->
            PresetView(
              state,
              presetGroups,
              colors,
              Modifier.fillMaxHeight()
            )

          RangVikalpTab.Custom ->
            CustomView(
              state,
              presets,
              colors,
              Modifier.fillMaxHeight()
            )
        }
      }
    }
  }
}

// ──────────────────────────────────────────────────────────────────────────────
// Views
// ──────────────────────────────────────────────────────────────────────────────

@Composable
private fun PresetView(
  state: RangVikalpState,
  presetGroups: List<List<Color>>,
  colors: RangVikalpColors,
  modifier: Modifier = Modifier
) {
  Column(modifier = modifier.fillMaxWidth()) {
    PresetSwatches(
      state = state,
      families = presetGroups,
      colors = colors
    )
    // The weighted spacer pushes HexRow to the bottom of the shared height, keeping at least 14dp
    // above it.
    Spacer(Modifier.weight(1f).heightIn(min = 14.dp))
    HexRow(state, colors = colors)
  }
}

@Composable
private fun CustomView(
  state: RangVikalpState,
  presets: List<Color>,
  colors: RangVikalpColors,
  modifier: Modifier = Modifier
) {
  Column(modifier = modifier.fillMaxWidth()) {
    SaturationValueBox(
      state,
      modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
    )
    Spacer(Modifier.height(12.dp))
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(6.dp)
      ) {
        HueSlider(state)
        AlphaSlider(state)
      }
    }
    // Takes any leftover height, so the hex and presets rows sit at the bottom.
    Spacer(Modifier.weight(1f).heightIn(min = 12.dp))
    HexRow(state, colors = colors)
    Spacer(Modifier.height(12.dp))
    PresetsRow(state, presets, colors = colors)
  }
}

@Composable
private fun PickerCard(
  colors: RangVikalpColors,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit
) {
  Box(
    modifier = modifier
      .clip(RoundedCornerShape(28.dp))
      .background(colors.surface)
      .border(1.dp, colors.border, RoundedCornerShape(28.dp))
      .padding(14.dp)
  ) {
    Column {
      content()
    }
  }
}

// Height added to the available width to get the shared minimum height of the tab content.
private val CustomViewExtraHeight = 168.dp
