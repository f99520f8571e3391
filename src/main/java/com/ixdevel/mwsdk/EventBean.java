/*
 * Mutable holder for one game event. Every field is a String, including the occurrence time, and
 * each is read and written only through its plain getter and setter, with no checks or defaults.
 * Fields left unset stay null. toString prints a subset of the fields for logging.
 */
package com.ixdevel.mwsdk;

/**
 * 游戏事件，通过 CHPlatform.event 上报到 event/index
 */
public class EventBean {
    /**
     * All fields start as null.
     */
    private String eventId;
    private String eventName;
    private String stageId;
    private String stageName;
    private String eventDesc;
    private String eventTypeId;
    private String eventTypeName;
    private String eventStatus;
    private String forwardEventId;
    private String eventOccurTime;
    private String eventExt;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getForwardEventId() {
        return forwardEventId;
    }

    public void setForwardEventId(String forwardEventId) {
        this.forwardEventId = forwardEventId;
    }

    public String getEventOccurTime() {
        return eventOccurTime;
    }

    public void setEventOccurTime(String eventOccurTime) {
        this.eventOccurTime = eventOccurTime;
    }

    public String getEventExt() {
        return eventExt;
    }

    public void setEventExt(String eventExt) {
        this.eventExt = eventExt;
    }

    @Override
    public String toString() {
        // Description, type name, forward event id, occurrence time and extension are not printed.
        return "EventBean{eventId=" + eventId + ", eventName=" + eventName + ", stageId=" + stageId
                + ", stageName=" + stageName + ", eventTypeId=" + eventTypeId + ", eventStatus=" + eventStatus + "}";
    }
}
