/*
 * A ViewGroup that places each child horizontally from a HeaderInfo object stored as the child's
 * tag, stretching it from top 0 to the full height. Layout passes, repositionChild and
 * relayoutChild all read the same tag positions, so updating a tag's left and right and then
 * calling one of the latter two moves that header. Every child must carry a HeaderInfo tag.
 * Without one the cast yields null and reading its fields throws.
 */
package com.galvirel.futuresnews.billboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData;

public class FlexibleTableHeaderView extends ViewGroup {

    public FlexibleTableHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlexibleTableHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexibleTableHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the height is used; l and r are ignored because horizontal placement comes entirely
        // from each tag.
        final int height = b - t;
        resetChildPosition(height);
    }

    public void repositionChild() {
        resetChildPosition(getHeight());
    }

    /**
     * Re-measures just the given child at its current width and height, then lays it out at its
     * tag's left and right. It keeps the child's own height rather than this view's height. A view
     * that is not a child is silently ignored.
     */
    public void relayoutChild(View child) {
        for (int index = 0; index < getChildCount(); index++) {
            View next = getChildAt(index);
            if (next == child) {
                final HeaderInfo bhi = (HeaderInfo) child.getTag();
                child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
                child.layout(bhi.left, 0, bhi.right, child.getHeight());
                break;
            }
        }
    }

    private void resetChildPosition(int height) {
        for (int index = 0; index < getChildCount(); index++) {
            View next = getChildAt(index);
            final HeaderInfo bhi = (HeaderInfo) next.getTag();
            next.layout(bhi.left, 0, bhi.right, height);
        }
        // Requests a redraw after every child has been moved.
        invalidate();
    }

    /**
     * Per-column layout and sort state, attached to each header child as its tag. left and right
     * are the child's horizontal edges within this view.
     */
    public static class HeaderInfo {
        public int left;
        public int right;
        public int column;
        public boolean isFixed;
    	public FixRowColumnTableHeaderData.SortType sortType;
        public String sortKey;
    }
}
