/*
 * Serializable sample description with public String fields and a sample field that nests one more
 * RealSampleInfo.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;

public class RealSampleInfo implements Serializable{
    public String id;
    public String name;
    public String price;
    public String sampleurl;
    public String anchorname;
    public String gender;
    public String country;
    public String type;
    public String character;
    public String introduce;
    public String vaild;
    public String desc;
    public String icon;
    /**
     * A single nested object rather than a list, and null unless it is assigned.
     */
    public RealSampleInfo sample;
}
