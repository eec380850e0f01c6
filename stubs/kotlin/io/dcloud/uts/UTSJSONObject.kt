// Stand-in for the uni-app runtime class io.dcloud.uts.UTSJSONObject (not served by any registry);
// only what the garverel uts plug-in uses.
package io.dcloud.uts

/** Base of the typed JSON objects JS passes into a uts module (subclasses declare the fields). */
open class UTSJSONObject
