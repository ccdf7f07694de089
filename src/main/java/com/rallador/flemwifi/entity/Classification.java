/*
 * Mutable holder for one grid tile, filled through setters and read by ClassificationAdapter to
 * pick the label, the count and the "new" mark.
 */
package com.rallador.flemwifi.entity;


/**
 * One tile of the main grid: type 1 sockets, 2 switches, 3 America sockets, 4 routers, 7 the
 * "add device" tile. read starts as true, so a tile shows no "new" mark until it is set false.
 */
public class Classification {
    private int type;
    /**
     * Shown as the tile's count; 0 until it is set.
     */
    private int num;
    private boolean read = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
