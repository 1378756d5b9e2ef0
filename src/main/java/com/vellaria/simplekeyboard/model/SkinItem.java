/*
 * Plain value pairing a name with a numeric id; the no-argument constructor leaves the name null
 * and the id 0.
 */
package com.vellaria.simplekeyboard.model;

public class SkinItem {
    private String name;
    private long id;


    public SkinItem() {}

    public SkinItem(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
