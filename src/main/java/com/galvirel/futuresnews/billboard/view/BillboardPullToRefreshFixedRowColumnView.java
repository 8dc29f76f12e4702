/*
 * Binds the generic pull-to-refresh table wrapper to a FlexibleFixHeadColumnTableView driven by a
 * BillboardTableAdapter. The constructors only forward to the base class, which obtains the table
 * through createRefreshableView.
 */
package com.galvirel.futuresnews.billboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView;
import com.galvirel.futuresnews.billboard.adapter.BillboardTableAdapter;

public class BillboardPullToRefreshFixedRowColumnView extends PullToRefreshFixedRowColumnView<BillboardTableAdapter, FlexibleFixHeadColumnTableView> {
    public BillboardPullToRefreshFixedRowColumnView(Context context) {
        super(context);
    }

    public BillboardPullToRefreshFixedRowColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillboardPullToRefreshFixedRowColumnView(Context context, Mode mode) {
        super(context, mode);
    }

    public BillboardPullToRefreshFixedRowColumnView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    protected FlexibleFixHeadColumnTableView createRefreshableView(Context context, AttributeSet attrs) {
        // Storing the table in flexibleView lets the base class's getFlexibleView and setAdapter
        // reach it later.
        this.flexibleView = new FlexibleFixHeadColumnTableView(context, attrs);
        flexibleView.setAdapter(createAdapter(context));
        return flexibleView;
    }

    @Override
    protected BillboardTableAdapter createAdapter(Context context) {
        // The null check makes repeated calls return one shared adapter. A later base-class
        // setAdapter call therefore re-attaches the same BillboardTableAdapter instead of building
        // a fresh, empty one.
        if (adapter == null) {
            adapter = new BillboardTableAdapter(context);
        }
        return adapter;
    }
}
