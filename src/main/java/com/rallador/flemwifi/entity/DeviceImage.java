/*
 * Mutable holder for one row of t_device_image. Its fields are only set and read through plain
 * accessors, with no checks or logic of their own.
 */
package com.rallador.flemwifi.entity;


/**
 * One row of t_device_image: a custom icon file waiting to be uploaded. Only one of imageName and
 * imageName2 is set per row.
 */
public class DeviceImage {
    /**
     * 0 until it is set from the stored row.
     */
    private int id;
    private String imageName;
    private String imageName2;
    private long operationTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName2() {
        return imageName2;
    }

    public void setImageName2(String imageName2) {
        this.imageName2 = imageName2;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }
}
