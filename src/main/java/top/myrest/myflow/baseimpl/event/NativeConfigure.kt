package top.myrest.myflow.baseimpl.event

/**
 * The app's native part; nothing in this build calls into it.
 */
class NativeConfigure
