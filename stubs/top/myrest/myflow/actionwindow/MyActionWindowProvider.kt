// Stand-in for the plugin API's plain action window (the maker's API can't be had): a text field, the results
// that Composes.apis gives for the typed text, and the func page that a chosen result opens.
package top.myrest.myflow.actionwindow

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import java.awt.Window as AwtWindow
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.action.ActionPlaceholderUpdater
import top.myrest.myflow.action.ActionResult
import top.myrest.myflow.component.ActionWindowProvider
import top.myrest.myflow.component.Composes
import top.myrest.myflow.component.FuncPageScope
import top.myrest.myflow.language.LanguageBundle
import top.myrest.myflow.plugin.Plugins

class MyActionWindowProvider : ActionWindowProvider {
    private var text by mutableStateOf("")
    private var results by mutableStateOf(emptyList<ActionResult>())
    private var renderKey by mutableStateOf(0)
    private var window: AwtWindow? = null

    /** The open func page and the id of its plugin. */
    var page by mutableStateOf<Pair<String, ActionKeywordFuncPageContentResult>?>(null)
        private set

    override fun show() {
        AppInfo.actionWindow.width = AppInfo.runtimeProps.actionWindowInitWidth
        AppInfo.actionWindow.opacity = AppInfo.runtimeProps.opacity
        application {
            val state = rememberWindowState(size = DpSize(AppInfo.actionWindow.width.dp, 600.dp))
            LaunchedEffect(AppInfo.actionWindow.width) { state.size = DpSize(AppInfo.actionWindow.width.dp, state.size.height) }
            Window(::exitApplication, state, title = "Action Window") {
                this@MyActionWindowProvider.window = window
                Content()
            }
        }
    }

    override fun pinOrOpenExist(pluginId: String, page: ActionKeywordFuncPageContentResult) {
        val open = this.page
        if (open == null || open.first != pluginId || open.second.nameBundleId != page.nameBundleId) {
            this.page = pluginId to page
        }
        window?.toFront()
    }

    override fun reRender() {
        renderKey++
    }

    @Composable
    fun Content() = key(renderKey) {
        MaterialTheme(colors = AppInfo.themeColors) {
            Surface(Modifier.fillMaxSize().alpha(AppInfo.actionWindow.opacity)) {
                val open = page
                if (open == null) Search() else FuncPage(open.first, open.second)
            }
        }
    }

    @Composable
    private fun Search() = Column {
        TextField(
            text,
            { text = it; results = Composes.apis.query(it) },
            Modifier.fillMaxWidth().onPreviewKeyEvent { e ->
                (e.key == Key.Enter && results.isNotEmpty()).also { if (it) Composes.apis.execute(results.first()) }
            },
            placeholder = { Text(ActionPlaceholderUpdater.currentUpdater?.placeholderValue ?: LanguageBundle["shared.keyword"]) },
            singleLine = true,
        )
        LazyColumn {
            items(results) { result ->
                Row(Modifier.fillMaxWidth().clickable { Composes.apis.execute(result) }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    val loader = Plugins.listPluginInfo().firstOrNull { it.specification.id == result.pluginId }?.classLoader
                    val (logo, classLoader) = Composes.resolveLogo(result.actionId, loader, result.logo)
                    val image = remember(logo) { classLoader.getResourceAsStream(logo)?.use { loadImageBitmap(it) } }
                    image?.let { Image(it, null, Modifier.size(24.dp)) }
                    Spacer(Modifier.width(8.dp))
                    Text(buildAnnotatedString {
                        result.title.forEach { if (it.highlight) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(it.value) } else append(it.value) }
                    })
                }
            }
        }
    }

    @Composable
    private fun FuncPage(pluginId: String, page: ActionKeywordFuncPageContentResult) = Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton({ this@MyActionWindowProvider.page = null }) { Text("←") }
            Text(LanguageBundle.getBy(pluginId, page.nameBundleId).takeIf { it != page.nameBundleId } ?: page.name)
        }
        val scope = remember(page) { FuncPageScope() }
        page.content(scope, page.arg)
    }
}
