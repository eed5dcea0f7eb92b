/*
 * Holds the start, end and action points and the start and end times of one click, filled through
 * the constructor and the setters, for use in click macros. Nothing is checked, so any field may
 * hold null or 0.
 */
package com.seldeno.sdk.ads.models;

/**
 * Where and when a click happened, for the click macros of the trackers.
 */
public class ClickEvent {

    private Vec2 startPoint;
    private Vec2 endPoint;
    /**
     * Starts at (0, 0), so its getter does not return null unless it is set to null.
     */
    private Vec2 actionPoint = new Vec2(0, 0);
    /**
     * Both times stay 0 until their setters run.
     */
    private long startTime;
    private long endTime;
    private int video_duration;

    /**
     * Either point may be null; only the action point has a default.
     */
    public ClickEvent(Vec2 startPoint, Vec2 endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Vec2 getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Vec2 startPoint) {
        this.startPoint = startPoint;
    }

    public Vec2 getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Vec2 endPoint) {
        this.endPoint = endPoint;
    }

    public Vec2 getActionPoint() {
        return actionPoint;
    }

    public void setActionPoint(Vec2 actionPoint) {
        this.actionPoint = actionPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getVideo_duration() {
        return video_duration;
    }
}
