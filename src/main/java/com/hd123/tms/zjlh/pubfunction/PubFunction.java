/*
 * Joins code and name as a label: "A1" and "Box" give "[A1]Box".
 */
package com.hd123.tms.zjlh.pubfunction;

public class PubFunction {

    public static String getCodeName(String code, String name) {
        return "[" + code + "]" + name;
    }
}
