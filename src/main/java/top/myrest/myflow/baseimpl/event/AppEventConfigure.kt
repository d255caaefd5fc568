/*
 * Wires the global re-render event to the action window, so it redraws whenever that event is
 * posted and a window is set.
 */
package top.myrest.myflow.baseimpl.event

import top.myrest.myflow.component.Composes
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.ShouldGloballyReRenderEvent

/**
 * Registers the app's event listeners.
 */
class AppEventConfigure {
    fun init() {
        EventBus.listen(ShouldGloballyReRenderEvent::class.java) { Composes.actionWindowProvider?.reRender() }
    }
}
