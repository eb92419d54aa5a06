/*
 * Holds one album's id, name and cover id, three lists that callers fill through their getters,
 * and a list of ImageItem objects that can be replaced separately. Entry i of imageIds,
 * orientations and paths describes the same picture, so the three must grow together.
 */
package com.fennolor.art.studio.model;

import java.util.ArrayList;
import java.util.List;

/** The saved pictures of one media bucket; imageIds, orientations and paths run in parallel. */
public class Album {
    private int id;
    private String name;
    private long coverId;
    private final List<Long> imageIds = new ArrayList<>();
    private final List<Integer> orientations = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    /**
     * Unlike the three final lists, this one can be swapped out as a whole through setItems.
     */
    private List<ImageItem> items = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    public List<Long> getImageIds() {
        return imageIds;
    }

    public List<Integer> getOrientations() {
        return orientations;
    }

    public List<String> getPaths() {
        return paths;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }
}
