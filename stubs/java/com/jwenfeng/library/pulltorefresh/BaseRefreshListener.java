// Stand-in for the pull-to-refresh library's BaseRefreshListener (com.jwenfeng.library): the
// library is not served by any registry reachable here, so its two classes are rebuilt.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
