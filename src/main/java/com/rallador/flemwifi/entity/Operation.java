/*
 * Integer codes for create, update and delete, numbered 1, 2 and 3.
 */
package com.rallador.flemwifi.entity;


public final class Operation {
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
}
