/*
 * Event object that tells listeners whether a chart view should stay scrollable; true unless set
 * otherwise.
 */
package com.galvirel.futuresnews.eventbus;

public class ChartViewLongPressEvent {
    private boolean isScrollable = true;

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }
}
