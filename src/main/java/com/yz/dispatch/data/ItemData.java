package com.yz.dispatch.data;

/**
 * One ad log entry as AdLogUtils sends it.
 */
public class ItemData {
    /** The placement (module) name. */
    public String name;
    public int type;
    public int count;
    public int index;
    /** The ad type. */
    public int level;
    /** The call to action. */
    public String label;
    /** The cache usage. */
    public String text;
}
