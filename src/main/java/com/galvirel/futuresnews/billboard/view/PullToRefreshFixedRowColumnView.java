/*
 * Abstract pull-to-refresh wrapper around a fixed-header table view, built on PullToRefreshBase
 * with vertical pulling from the top only. Subclasses supply the table through
 * createRefreshableView and the adapter through createAdapter. They store these in flexibleView
 * and adapter, which the accessors here and setAdapter depend on. lockView and the unlockView
 * overloads switch all table interaction off and on. Some overloads also refresh the adapter.
 */
package com.galvirel.futuresnews.billboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView;
import com.inqbarna.tablefixheaders.adapters.FlexibleFixHeadColumnAdapter;

public abstract class PullToRefreshFixedRowColumnView<V extends FlexibleFixHeadColumnAdapter, T extends FlexibleFixHeadColumnTableView> extends PullToRefreshBase<T> {

    protected T flexibleView;
    protected V adapter;
    
    /**
     * Extra switch on top of the table's own top check. It starts as true, so pulling works until
     * setPullToRefreshDisable is called.
     */
    private boolean isPullEnabled = true;

    public PullToRefreshFixedRowColumnView(Context context) {
        super(context);
    }

    public PullToRefreshFixedRowColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshFixedRowColumnView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshFixedRowColumnView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }
    
    @Override
    protected boolean isReadyForPullStart() {
        // A pull starts only when both hold. For example, a table scrolled to the top still
        // refuses to pull while isPullEnabled is false.
        return getRefreshableView().isAtTopPosition() && isPullEnabled;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return false;   //pulling from the end is never allowed
    }

    public void lockView() {
        getRefreshableView().setDisableAllActions();
    }

    public void unlockView() {
        getRefreshableView().setEnableAllActions();
    }

    /**
     * Re-enables interaction and refreshes the adapter without keeping the horizontal or vertical
     * scroll position (both passed as false).
     */
    public void unlockView(boolean fromOwnerView) {
        getRefreshableView().setEnableAllActions();
        getRefreshableView().refreshAdapter(fromOwnerView, false, false);
    }

	public void unlockView(boolean fromOwnerView, boolean reserveXPosition, boolean reserveYPosition) {
        getRefreshableView().setEnableAllActions();
        getRefreshableView().refreshAdapter(fromOwnerView, reserveXPosition, reserveYPosition);
	}
    
    public void setPullToRefreshEnable () {
    	isPullEnabled = true;
    }
    
    public void setPullToRefreshDisable () {
    	isPullEnabled = false;
    }

    /**
     * Does nothing until flexibleView has been assigned, normally inside the subclass's
     * createRefreshableView. Otherwise it attaches whatever createAdapter returns.
     */
    protected void setAdapter(Context context) {
        if (flexibleView != null) {
            flexibleView.setAdapter(createAdapter(context));
        }
    }

    /**
     * Holds null until the subclass's createAdapter has assigned the field.
     */
    public V getAdapter() {
		return adapter;
    }

    public T getFlexibleView() {
        return flexibleView;
    }

    @Override
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract V createAdapter(Context context);

}
