/*
 * Describes one list item, and its type decides which fields hold data: a drawable id, a file or
 * pack path, or a shop catalog entry read from JSON. The JSON constructor fills every catalog
 * field and sets type 2 or 1 depending on whether the pack is already on the device. setType lets
 * a caller change that type later.
 */
package com.fennolor.art.studio.sticker;

import org.json.JSONObject;

/**
 * One sticker, overlay, frame or shop pack. type 0 is a drawable resource (resId), 2 a file or a
 * downloaded pack (path), 1 a shop pack not yet downloaded.
 */
public class StickerData {
    public int resId;
    public String path;
    private int type;
    private String id;
    private String folderName;
    private String url;
    private String fileName;
    private String color;
    /**
     * Starts as "" rather than null for items not built from JSON.
     */
    private String onlineType = "";
    private boolean enabled;
    private boolean locked;
    private boolean watchVideo;

    public StickerData(int resId) {
        this.resId = resId;
        this.type = 0;
    }

    public StickerData(String path, String folderName, String color) {
        this.path = path;
        this.folderName = folderName;
        this.color = color;
        this.type = 2;
    }

    /** A shop catalog entry; downloaded tells whether its pack is already on this device. */
    public StickerData(JSONObject item, boolean downloaded) {
        id = item.optString("id");
        // optString returns "" for a missing key. "folder" falls back to the id, which matches the
        // folder name StickerRepository checks on disk.
        folderName = item.optString("folder", id);
        url = item.optString("url");
        fileName = item.optString("file");
        color = item.optString("color");
        onlineType = item.optString("category");
        // optBoolean gives false for a missing key, so an entry without these flags is not new,
        // not locked and needs no video.
        enabled = item.optBoolean("new");
        locked = item.optBoolean("locked");
        watchVideo = item.optBoolean("watch_video");
        type = downloaded ? 2 : 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getFolderName() {
        return folderName;
    }

    /** The address of the pack's thumbnail. */
    public String getUrl() {
        return url;
    }

    /** The address of the pack's package file. */
    public String getFileName() {
        return fileName;
    }

    public String getColor() {
        return color;
    }

    public String getOnlineType() {
        return onlineType;
    }

    /** True for packs listed under New. */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean needsWatchVideo() {
        return watchVideo;
    }
}
