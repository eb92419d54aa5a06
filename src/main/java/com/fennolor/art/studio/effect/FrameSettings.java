/*
 * Records which overlay and texture the effect panel has chosen, tagged with an id from a
 * class-wide counter. Copies keep the source's id, and differsFrom compares only the two indices.
 * The parcel stores id, overlay and texture in that order, and createFromParcel reads them back in
 * the same order.
 */
package com.fennolor.art.studio.effect;

import android.os.Parcel;
import android.os.Parcelable;

/** The light overlay and texture chosen in the effect panel; index 0 means none. */
public class FrameSettings implements Parcelable {
    private static int nextId;
    public int id;
    public int overlayIndex;
    public int textureIndex;

    public FrameSettings() {
        // The first object gets 0, the next 1, and so on; the counter is shared by the whole
        // class.
        id = nextId++;
    }

    public FrameSettings(FrameSettings other) {
        copyFrom(other);
    }

    public int getId() {
        return id;
    }

    public void reset() {
        overlayIndex = 0;
        textureIndex = 0;
    }

    public void copyFrom(FrameSettings other) {
        // The id is copied too, so two objects can share one id.
        id = other.id;
        overlayIndex = other.overlayIndex;
        textureIndex = other.textureIndex;
    }

    public boolean differsFrom(FrameSettings other) {
        return overlayIndex != other.overlayIndex || textureIndex != other.textureIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(overlayIndex);
        dest.writeInt(textureIndex);
    }

    public static final Creator<FrameSettings> CREATOR = new Creator<FrameSettings>() {
        @Override
        public FrameSettings createFromParcel(Parcel source) {
            // The no-argument constructor advances the counter, but the restored object then takes
            // the parcelled id.
            FrameSettings settings = new FrameSettings();
            settings.id = source.readInt();
            settings.overlayIndex = source.readInt();
            settings.textureIndex = source.readInt();
            return settings;
        }

        @Override
        public FrameSettings[] newArray(int size) {
            return new FrameSettings[size];
        }
    };
}
