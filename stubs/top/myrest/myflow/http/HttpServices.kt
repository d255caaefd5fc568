// Plain stand-in for the plugin API's http services (their http host can't be had): no module is served.
package top.myrest.myflow.http

import org.slf4j.LoggerFactory

object HttpServices {
    fun registerPluginHttpModules() {
        LoggerFactory.getLogger(HttpServices::class.java).info("http modules: no http host in this build")
    }
}
