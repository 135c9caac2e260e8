/*
 * Holds the string codes for reported event types and sorts them into a default set and the rest.
 */
package com.bratavik.cmt.util;

/**
 * 该类用于管理事件上报的一些常量;
 * 
 */
public final class EventReportConstants {

    // 运单
    public static final String EVENT_TYPE_BILL = "event008";

    // 天气
    public static final String EVENT_TYPE_WEATHER = "event001";

    // 堵车
    public static final String EVENT_TYPE_TRAFFIC_JAM = "event002";

    // 交通
    public static final String EVENT_TYPE_TRAFFIC = "event003";

    // 加油
    public static final String EVENT_TYPE_REFUELING = "event007";

    // 超重
    public static final String EVENT_TYPE_OVERLOAD_CHECKING = "event004";

    // 发车
    public static final String EVENT_TYPE_DEPART = "event051";

    // 到达
    public static final String EVENT_TYPE_ARRIVE = "event052";

    /**
     * Repair, accident and the plain default code below are left out of the set that
     * isDefaultEventType accepts.
     */
    public static final String EVENT_TYPE_REPAIR = "event005";

    public static final String EVENT_TYPE_ACCIDENT = "event006";

    public static final String EVENT_TYPE_DEFAULT = "event_default";

    /**
     * Returns true only for the eight codes in the condition, such as event008 or event052.
     * event005, event006, event_default and any unknown string give false. eventType must not be
     * null, since equals is called on it.
     */
    public static boolean isDefaultEventType(String eventType) {
        if (eventType.equals(EVENT_TYPE_BILL) || eventType.equals(EVENT_TYPE_WEATHER)
                || eventType.equals(EVENT_TYPE_TRAFFIC_JAM)
                || eventType.equals(EVENT_TYPE_OVERLOAD_CHECKING)
                || eventType.equals(EVENT_TYPE_TRAFFIC) || eventType.equals(EVENT_TYPE_REFUELING)
                || eventType.equals(EVENT_TYPE_DEPART) || eventType.equals(EVENT_TYPE_ARRIVE)) {
            return true;
        }
        return false;
    }
}
