// Stand-in for the plugin API's events (the maker's API can't be had): only the members that baseimpl calls.
package top.myrest.myflow.event

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import top.myrest.myflow.util.Runtimes

object EventBus {
    private val listeners = CopyOnWriteArrayList<Pair<Class<*>, (Any) -> Unit>>()

    fun <T : Any> listen(type: Class<T>, listener: (T) -> Unit) {
        listeners += type to { event -> listener(type.cast(event)) }
    }

    fun emit(event: Any) {
        listeners.filter { it.first.isInstance(event) }.forEach { it.second(event) }
    }
}

class ShouldGloballyReRenderEvent

object CallNativeEvent {
    /** Windows only: writes a shortcut at [link] that starts [target]. */
    fun createWindowsLink(target: File, link: File) {
        val script = "\$s=(New-Object -COM WScript.Shell).CreateShortcut('$link');\$s.TargetPath='$target';\$s.Save()"
        Runtimes.execute(listOf("powershell", "-NoProfile", "-Command", script))
    }
}
