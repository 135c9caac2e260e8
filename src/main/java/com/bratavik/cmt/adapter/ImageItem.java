/*
 * Serializable record of one gallery image: its thumbnail path, full path and id.
 */
package com.bratavik.cmt.adapter;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String thumbnailPath;
    public String imagePath;
    public String imageId;
}
