/*
 * Holds no logic of its own. LineGraph adds 0.5 to x to centre the point in its slot, and skips
 * the x label when name is null.
 */
package com.rallador.flemwifi.sdk.widget.line;

/**
 * One point of a {@link Line}: x is the slot index, name is its x-axis label. Y defaults to 0.
 */
public class LinePoint {

    private float x, y;
    private String name;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
