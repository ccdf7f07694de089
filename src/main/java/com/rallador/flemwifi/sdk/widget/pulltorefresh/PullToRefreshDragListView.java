/*
 * Plugs a DragSortListView into the pull-to-refresh wrapper and forwards the adapter and drag
 * settings to it, so callers need not go through getRefreshableView.
 */
package com.rallador.flemwifi.sdk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.rallador.flemwifi.sdk.widget.drag.DragSortListView;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull to refresh around a {@link DragSortListView}.
 */
public class PullToRefreshDragListView extends PullToRefreshBase<DragSortListView> {

    public PullToRefreshDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DragSortListView createRefreshableView(Context context, AttributeSet attrs) {
        // A DragSortListView subclass is returned so that the list also implements
        // EmptyViewMethodAccessor.
        return new InternalListView(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Once enabled, a drag started on a handle blocks this wrapper from intercepting, so it never
     * turns into a pull.
     */
    public void setDragEnabled(boolean enabled) {
        getRefreshableView().setDragEnabled(enabled);
    }

    public void setDropListener(DragSortListView.DropListener listener) {
        getRefreshableView().setDropListener(listener);
    }

    /**
     * Exposes ListView's own setEmptyView through EmptyViewMethodAccessor.
     */
    static class InternalListView extends DragSortListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
