// Stand-in for the uni-app runtime class io.dcloud.uts.UTSObject (not served by any registry);
// only what the garverel uts plug-in uses.
package io.dcloud.uts

/** Base of the objects a uts module hands to JS; JSON.stringify writes their properties. */
open class UTSObject
