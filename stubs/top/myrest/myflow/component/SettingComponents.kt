// Stand-in for the plugin API's setting controls (the maker's API can't be had): plain Material controls in the
// forms that baseimpl calls.
package top.myrest.myflow.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SettingHorizontalDivider() {
    Divider(Modifier.padding(vertical = 6.dp), color = MaterialTheme.colors.primaryVariant)
}

@Composable
fun SettingItemRow(content: @Composable RowScope.() -> Unit) {
    Row(Modifier.heightIn(min = 34.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically, content = content)
}

@Composable
fun SettingCaptionText(text: String) {
    Text(text, Modifier.padding(horizontal = 8.dp), fontSize = 12.sp, color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f))
}

@Composable
fun SettingCheckBox(text: String, value: Boolean, onValueChange: (Boolean) -> Unit) {
    SettingItemRow {
        Checkbox(value, onValueChange)
        Text(text, Modifier.clickable { onValueChange(!value) })
    }
}

@Composable
fun SettingClosableRow(content: @Composable RowScope.() -> Unit, onClose: () -> Unit) {
    SettingItemRow {
        Box(Modifier.weight(1f)) { Row(content = content) }
        TextButton(onClose) { Text("✕") }
    }
}

@Composable
fun SettingTextField(value: String, placeholder: String, modifier: Modifier, onValueChange: (String) -> Unit) {
    TextField(value, onValueChange, modifier, placeholder = { Text(placeholder) }, singleLine = true)
}

/** A text field that takes only what [validate] (new text, old text) accepts. */
@Composable
fun SettingInputText(
    title: String,
    titleWidth: Int,
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    validate: (String, String) -> Boolean = { _, _ -> true },
) {
    var text by remember { mutableStateOf(value) }
    SettingItemRow {
        Text(title, Modifier.width(titleWidth.dp))
        TextField(text, { if (validate(it, text)) { text = it; onValueChange(it) } }, placeholder = { Text(placeholder) }, singleLine = true)
    }
}

@Composable
fun SettingSlider(
    title: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: () -> Unit = {},
    onValueChange: (Float) -> Unit,
) {
    SettingItemRow {
        Text(title, Modifier.width(210.dp))
        Slider(value, onValueChange, Modifier.width(300.dp), valueRange = valueRange, onValueChangeFinished = onValueChangeFinished)
    }
}

/** A drop-down: [choose] then [onChosen] get the chosen value, [onExpand] runs as the list opens. */
@Composable
fun <T> SettingCombo(
    title: String,
    tip: String? = null,
    content: String,
    values: List<T>,
    choose: (T) -> Unit,
    onChosen: (T) -> Unit = {},
    getName: (T) -> String = { it.toString() },
    onExpand: () -> Unit = {},
) {
    var expanded by remember { mutableStateOf(false) }
    SettingItemRow {
        Text(title, Modifier.width(210.dp))
        Box {
            TextButton({ expanded = true; onExpand() }) { Text(content.ifEmpty { "—" }) }
            DropdownMenu(expanded, { expanded = false }) {
                values.forEach {
                    DropdownMenuItem({ expanded = false; choose(it); onChosen(it) }) { Text(getName(it)) }
                }
            }
        }
        tip?.let { SettingCaptionText(it) }
    }
}

/** A box whose background takes [bgHoverColor] while the pointer is over it. */
@Composable
fun MyHoverable(bgHoverColor: Color, contentAlignment: Alignment, modifier: Modifier, item: @Composable BoxScope.() -> Unit) {
    var hovered by remember { mutableStateOf(false) }
    Box(
        modifier.onPointerEvent(PointerEventType.Enter) { hovered = true }.onPointerEvent(PointerEventType.Exit) { hovered = false }
            .then(if (hovered) Modifier.background(bgHoverColor) else Modifier),
        contentAlignment = contentAlignment,
        content = item,
    )
}
