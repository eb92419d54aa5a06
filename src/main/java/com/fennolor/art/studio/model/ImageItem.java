/*
 * An immutable picture record that travels between screens as a Parcelable. writeToParcel and
 * createFromParcel must keep the same field order: name, count, cover, id, orientation, path.
 */
package com.fennolor.art.studio.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/** A saved picture, or the cover of an album of count pictures. */
public class ImageItem implements Parcelable {
    private final String name;
    private final int count;
    private final boolean cover;
    private final long id;
    private final int orientation;
    private final String path;

    public ImageItem(Context context, String name, int count, boolean cover, long id, int orientation) {
        // Shorthand for an item without a file path; path stays null.
        this(context, name, count, cover, id, orientation, null);
    }

    public ImageItem(Context context, String name, int count, boolean cover, long id, int orientation,
            String path) {
        this.name = name;
        this.count = count;
        this.cover = cover;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        // cover is written as 1 or 0 and read back as == 1.
        dest.writeInt(cover ? 1 : 0);
        dest.writeLong(id);
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the reads happen in the written
            // order. The context argument is null because the constructor does not keep it.
            return new ImageItem(null, in.readString(), in.readInt(), in.readInt() == 1, in.readLong(),
                    in.readInt(), in.readString());
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
