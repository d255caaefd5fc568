package top.myrest.myflow.baseimpl.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import top.myrest.myflow.AppInfo
import top.myrest.myflow.component.Composes.remember4FuncPage
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.component.SettingCheckBox
import top.myrest.myflow.component.SettingHorizontalDivider
import top.myrest.myflow.component.SettingItemRow

// This part of the file shows the pin-keyword and main-toolbar section of the general settings.
// It draws two columns inside a row: one lists pin keywords, the other lists main toolbars,
// each with a checkbox that toggles the entry and updates the runtime properties.
@Composable
private fun FuncPageScope.PinKeywordAndMainToolbarSetting() {

    SettingHorizontalDivider()

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each column has its own flag, so toggling one list redraws only that list.
            val reRender = remember { mutableStateOf(false) }

            val pinIds = remember4FuncPage { mutableStateOf(emptyList<PinPair>()) }
            SettingItemRow {
                Text("钉住关键字 :")
            }
            if (reRender.value) {
                // one pass of placeholder rows after a toggle
                reRender.value = false
                // One empty row per entry keeps the column height unchanged during the placeholder
                // pass.
                repeat(pinIds.value.size) {
                    SettingItemRow {
                        VerticalDivider()
                    }
                }
            } else {
                pinIds.value.forEachIndexed { index, item ->
                    SettingCheckBox(
                        item.name, item.enabled,
                        remember(pinIds, index) {
                            {
                                // Setting the flag makes the next pass draw placeholder rows
                                // instead of checkboxes, so the checkboxes, remembered by index,
                                // are rebuilt against the new order.
                                reRender.value = true
                                // Changing enabled on the item itself does not notify Compose;
                                // only the list reassignment below does.
                                pinIds.value[index].enabled = it
                                // sortedBy returns a new list, so this assignment triggers
                                // recomposition. The sort is stable: enabled entries move to the
                                // front and keep their relative order, so the saved order follows
                                // the list order.
                                pinIds.value = pinIds.value.sortedBy { p -> !p.enabled }
                                // The stored pin actions hold only enabled ids, in their on-screen
                                // order.
                                AppInfo.runtimeProps.pinActions =
                                    pinIds.value.filter { p -> p.enabled }
                                        .map { p -> p.pinId }
                                        .toMutableList()
                            }
                        }
                    )
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            val reRender = remember { mutableStateOf(false) }

            val mainToolbars = remember4FuncPage { mutableStateOf(emptyList<ToolbarPair>()) }
            SettingItemRow {
                Text("主工具栏 :")
            }
            if (reRender.value) {
                // one pass of placeholder rows after a toggle
                reRender.value = false
                repeat(mainToolbars.value.size) {
                    SettingItemRow {
                        VerticalDivider()
                    }
                }
            } else {
                mainToolbars.value.forEachIndexed { index, item ->
                    SettingCheckBox(
                        item.name, item.enabled,
                        remember(mainToolbars, index) {
                            {
                                // Same one-pass placeholder redraw as in the pin keyword column,
                                // so the index-keyed checkboxes pick up the reordered list.
                                reRender.value = true
                                mainToolbars.value[index].enabled = it
                                // Stable sort: enabled toolbars come first in their existing
                                // relative order, which becomes the saved order.
                                mainToolbars.value = mainToolbars.value.sortedBy { p -> !p.enabled }
                                AppInfo.runtimeProps.enabledMainToolbar =
                                    mainToolbars.value.filter { p -> p.enabled }
                                        .map { p -> p.toolbar }
                                        .toMutableList()
                                // Toolbars with a null handler are dropped here but still appear
                                // in enabledMainToolbar, so the two lists can differ in length.
                                AppInfo.mainToolbars.set(mainToolbars.value
                                    .filter { p -> p.enabled }
                                    .mapNotNull { p -> p.handler }
                                    .toMutableList()
                                )
                            }
                        }
                    )
                }
            }
        }

    }
}
