// Stand-in for the plugin API's DevProps (the maker's API can't be had).
package top.myrest.myflow.dev

object DevProps {
    var dev = false

    /** A folder of compiled plugin classes for the working-directory plugin (system property `myflow.compiledClassDir`). */
    var compiledClassDir: String = System.getProperty("myflow.compiledClassDir") ?: ""
}
