/*
 * Immutable pair of integer coordinates, used for the click points in ClickEvent.
 */
package com.seldeno.sdk.ads.models;

import java.io.Serializable;

public class Vec2 implements Serializable {

    private final int x;
    private final int y;

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
