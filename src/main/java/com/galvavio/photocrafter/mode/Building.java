/*
 * Data holder for one building entry: text fields, vertical bounds and chunk counts, all filled
 * through setters. Extending BaseModel lets a building and a native ad share one list type.
 */
package com.galvavio.photocrafter.mode;

public class Building extends BaseModel {
    private String name;
    private String title;
    private String id;
    private int i;
    private int j;
    private int topY;
    private int bottomY;
    private int chunksOnY;
    private int chunksOnX;
    /**
     * worldTop, topY and bottomY are stored exactly as given; no setter checks their order or
     * range.
     */
    private int worldTop;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getTopY() {
        return topY;
    }

    public int getChunksOnY() {
        return chunksOnY;
    }

    public int getChunksOnX() {
        return chunksOnX;
    }

    public int getWorldTop() {
        return worldTop;
    }

    /**
     * The asset name comes from the id alone, so id "tower" gives "tower.jpeg", and a null id
     * yields "null.jpeg".
     */
    public String getImage() {
        return id + ".jpeg";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBottomY(int bottomY) {
        this.bottomY = bottomY;
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }

    public void setChunksOnY(int chunksOnY) {
        this.chunksOnY = chunksOnY;
    }

    public void setChunksOnX(int chunksOnX) {
        this.chunksOnX = chunksOnX;
    }

    public void setWorldTop(int worldTop) {
        this.worldTop = worldTop;
    }


}
