// Plain stand-in for the plugin API's data sync (its sync server can't be had): nothing is synced.
package top.myrest.myflow.data

import org.slf4j.LoggerFactory

object DataSyncServices {
    fun init() {
        LoggerFactory.getLogger(DataSyncServices::class.java).info("data sync: no sync server in this build")
    }
}
