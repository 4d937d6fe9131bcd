// Stand-in for EasyRefreshLayout (com.ajguan.library): only the members this app calls, built on
// the support SwipeRefreshLayout (a pull down at the top past its threshold refreshes). This app
// pages through its adapter, so the layout's own load-more is not implemented.
package com.ajguan.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class EasyRefreshLayout extends SwipeRefreshLayout {

    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    private EasyEvent easyEvent;

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (easyEvent != null) {
                    easyEvent.onRefreshing();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    public void addEasyEvent(EasyEvent event) {
        easyEvent = event;
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    /** Nothing to finish: onLoadMore is never called. */
    public void loadMoreComplete() {
    }

    /** Only NONE is supported: onLoadMore is never called whatever the model. */
    public void setLoadMoreModel(LoadModel model) {
    }
}
