// Stand-in for the swipe-menu list library's SwipeMenuCreator (com.baoyz:swipemenulistview):
// the library is not served by any registry reachable here, so its few classes are rebuilt.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
