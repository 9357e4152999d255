package com.alvalix.connect;

/**
 * One tile of the new-wish image grid: a picked image file (its path), or the "add" tile.
 */
public class WishListAddImageItem {
    private final String image;
    private final boolean file;

    public WishListAddImageItem(String image, boolean file) {
        this.image = image;
        this.file = file;
    }

    public boolean isFile() {
        return file;
    }

    public String getImage() {
        return image;
    }
}
