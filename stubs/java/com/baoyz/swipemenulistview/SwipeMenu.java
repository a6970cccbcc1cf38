// Stand-in for the swipe-menu list library's SwipeMenu (com.baoyz:swipemenulistview): the library
// is not served by any registry reachable here. A SwipeMenu is the list of items one row reveals.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return Collections.unmodifiableList(items);
    }
}
