/*
 * Serializable block entry with numeric id, damage value, name and bitmap path; the fixed
 * serialVersionUID lets instances read from the color_block.map asset match this class. The
 * three-argument constructor sets damage to 0.
 */
package com.talderex.photocrafter.Model;

import java.io.Serializable;

public class Block implements Serializable {
    private static final long serialVersionUID = 8903925090871947223L;
    public int id;
    public int damage;
    private String name;
    private String pathToBitmap;

    public Block(int id, int damage, String name, String pathToBitmap) {
        this.id = id;
        this.damage = damage;
        this.name = name;
        this.pathToBitmap = pathToBitmap;
    }
    public Block(int id, String name, String pathToBitmap) {
        this(id, 0, name, pathToBitmap);
    }

    public String getName() {
        return name;
    }
    public String getPathToBitmap() {
        return pathToBitmap;
    }

}
