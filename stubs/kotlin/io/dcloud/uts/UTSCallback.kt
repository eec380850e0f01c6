// Stand-in for the uni-app runtime class io.dcloud.uts.UTSCallback (not served by any registry);
// only the members the garverel uts plug-in uses.
package io.dcloud.uts

/**
 * A JS function passed into a uts module. fnJS is free for the module to cache its own Kotlin
 * wrapper of this callback; invoke calls the JS function with the given arguments.
 */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}
