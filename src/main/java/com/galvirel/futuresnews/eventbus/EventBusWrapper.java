package com.galvirel.futuresnews.eventbus;

import de.greenrobot.event.EventBus;

/**
 * Static access to the default EventBus; subscribers receive events in onEventMainThread.
 */
public class EventBusWrapper {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Tells subscribers whether the login succeeded.
     */
    public static void postLoginEvent(boolean succeeded) {
        UserLoginEvent event = new UserLoginEvent();
        event.setSucceeded(succeeded);
        EventBus.getDefault().post(event);
    }

    /**
     * Sent by the charts on long press: the enclosing pager stops scrolling while a chart is being
     * touched, and scrolls again afterwards.
     */
    public static void postViewPagerScrollableEvent(boolean scrollable) {
        ChartViewLongPressEvent event = new ChartViewLongPressEvent();
        event.setScrollable(scrollable);
        EventBus.getDefault().post(event);
    }
}
