/*
 * Builds a pack's thumbnail file name from the pack name.
 */
package com.fennolor.art.studio.model;

public class FileNameHelper {
    /** The file name of a pack's thumbnail, e.g. "hearts" gives "hearts_thumb.png". */
    public static String thumbnailName(String packName) {
        return packName + "_thumb.png";
    }
}
