// The library's example: one window with the picker card and, beside it, a SaturationValueCircle on
// the same state. Each picked colour is printed as hex on standard output.
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.singleWindowApplication
import io.ak1.rangvikalp.RangVikalp
import io.ak1.rangvikalp.SaturationValueCircle
import io.ak1.rangvikalp.rememberRangVikalpState

/**
 * Opens a 620 by 620 dp window whose content is this block; closing the window ends the program.
 */
fun main() = singleWindowApplication(title = "RangVikalp", state = WindowState(width = 620.dp, height = 620.dp)) {
    // One state object is passed to both pickers, so a change made in either one redraws the
    // other.
    val state = rememberRangVikalpState()
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The format prints toArgb as eight upper-case hex digits after '#', alpha first, so
        // opaque red prints #FFFF0000.
        RangVikalp(Modifier.width(330.dp), state = state, onColorChange = { println("#%08X".format(it.toArgb())) })
        SaturationValueCircle(state, Modifier.size(220.dp))
    }
}
