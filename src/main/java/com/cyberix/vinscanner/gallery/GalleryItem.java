package com.cyberix.vinscanner.gallery;

/**
 * This file is for the gallery item object.
 */
public class GalleryItem {

    /**
     * Filled from the media store DATA column, so it holds a file path.
     */
    String imageUri;

    GalleryItem(String imageUri) {
        this.imageUri = imageUri;
    }
}
