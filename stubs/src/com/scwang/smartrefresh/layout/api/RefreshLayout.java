// Stand-in for the pull-to-refresh library's RefreshLayout interface: what the screens call on
// their refresh view.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends the running refresh; the flag says whether it worked. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends the running load of more rows; the flag says whether it worked. */
    RefreshLayout finishLoadmore(boolean success);
}
