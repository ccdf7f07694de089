/*
 * Keeps LinePoint values in insertion order for LineGraph. getPoints hands out the live list
 * rather than a copy.
 */
package com.rallador.flemwifi.sdk.widget.line;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line of a {@link LineGraph}, in drawing order.
 */
public class Line {

    private final List<LinePoint> points = new ArrayList<LinePoint>();

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public List<LinePoint> getPoints() {
        return points;
    }
}
