/*
 * Immutable width and height of a requested ad; EntityGenerator sends them as w and h in the
 * request body.
 */
package com.seldeno.sdk.ads.models.bean;

public class ADSize {

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
