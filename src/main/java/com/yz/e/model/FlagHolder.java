package com.yz.e.model;

/** Bus event: a flag about the install's attribution. */
public class FlagHolder {
    public final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
