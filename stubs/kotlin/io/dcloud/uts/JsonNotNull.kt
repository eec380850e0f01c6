// Stand-in for the uni-app runtime annotation io.dcloud.uts.JsonNotNull (not served by any registry).
package io.dcloud.uts

/** Marks a property that the JS side always fills; nothing checks it here. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull
