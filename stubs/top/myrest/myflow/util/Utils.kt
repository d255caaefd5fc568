// Stand-in for the plugin API's utilities (the maker's API can't be had): only the members that baseimpl calls.
package top.myrest.myflow.util

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File
import java.util.concurrent.Executors
import top.myrest.myflow.action.ActionResultTitle
import top.myrest.myflow.enumeration.PlatformType

object Jackson {
    val yamlMapper: ObjectMapper = YAMLMapper().registerKotlinModule().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    private val jsonMapper = ObjectMapper().registerKotlinModule()

    fun Any.toJsonString(): String = jsonMapper.writeValueAsString(this)
}

class PlatformProperty(val key: String, val value: String?)

object Platforms {
    class PlatformInfo {
        val userDir = property("user.dir")
        val userHome = property("user.home")
        private fun property(key: String) = PlatformProperty(key, System.getProperty(key))
    }

    val platformInfo = PlatformInfo()

    val currPlatform = System.getProperty("os.name").lowercase().let {
        if (it.startsWith("windows")) PlatformType.WINDOWS else if (it.startsWith("mac")) PlatformType.MACOS else PlatformType.LINUX
    }
}

object Threads {
    fun newThread(name: String, runnable: Runnable): Thread = Thread(runnable, name)
}

object AsyncTasks {
    private val executor = Executors.newCachedThreadPool { Thread(it, "async-task").apply { isDaemon = true } }

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }
}

object Runtimes {
    /** Runs a command and waits for it; returns its exit code. */
    fun execute(command: List<String>): Int = ProcessBuilder(command).inheritIO().start().waitFor()
}

object SearchingSyntax {
    class Highlighted(val titles: List<ActionResultTitle>)

    /** Splits the title into plain parts and the parts that match the text, ignoring case. */
    fun highlightTitle(text: String, title: String): Highlighted {
        val titles = mutableListOf<ActionResultTitle>()
        var from = 0
        var at = if (text.isEmpty()) -1 else title.indexOf(text, ignoreCase = true)
        while (at >= 0) {
            if (at > from) titles += ActionResultTitle(title.substring(from, at), false)
            titles += ActionResultTitle(title.substring(at, at + text.length), true)
            from = at + text.length
            at = title.indexOf(text, from, ignoreCase = true)
        }
        if (from < title.length) titles += ActionResultTitle(title.substring(from), false)
        return Highlighted(titles)
    }
}

fun getCurrWorkDir(): String = System.getProperty("user.dir")

fun getJavaClassName(any: Any): String = any.javaClass.name

@Suppress("UNCHECKED_CAST")
fun <T> initClass(className: String, classLoader: ClassLoader): T {
    return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance() as T
}

fun String.onlyLetterOrDigit(): String = filter { it.isLetterOrDigit() }

fun <T> singleList(value: T): List<T> = listOf(value)

fun String.toFile(): File = File(this)
