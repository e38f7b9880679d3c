/*
 * Stand-in for SwipeMenuCreator of the SwipeMenuListView library (com.baoyz), which no registry
 * here serves. Written from its caller, the light schedule list: it fills the menu that a swiped
 * row shows.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
