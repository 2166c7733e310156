// Stand-in for Play Games' SnapshotMetadata: a save's unique name, description and cover image.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final Bitmap coverImage;

    public SnapshotMetadata(String uniqueName, String description, Bitmap coverImage) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.coverImage = coverImage;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    /** A copy that stays as it is. */
    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(uniqueName, description, coverImage);
    }

    @Override
    public String toString() {
        return "SnapshotMetadata{" + uniqueName + ", " + description + "}";
    }
}
