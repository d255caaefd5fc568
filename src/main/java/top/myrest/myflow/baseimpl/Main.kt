/*
 * Configures the app, then shows the action window when one is set.
 */
package top.myrest.myflow.baseimpl

import top.myrest.myflow.component.Composes

fun main() {
    FlowApp().configApp()
    Composes.actionWindowProvider?.show()
}
