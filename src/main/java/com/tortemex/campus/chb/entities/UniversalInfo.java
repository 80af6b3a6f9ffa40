/*
 * Holds one school's id and name, both as strings and readable only through getters.
 */
package com.tortemex.campus.chb.entities;

/**
 * 学校：id 和名称
 */
public class UniversalInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
