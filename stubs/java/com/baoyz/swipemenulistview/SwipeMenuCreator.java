// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), not served by any registry.
package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of a list row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
