// Stand-in for Play Games' SnapshotsClient: an in-memory cloud of named saves (bytes and metadata), one per
// application; open, commit, discard, load and resolve work on it. A test may leave a conflicting version
// of a save with conflictOnNextOpen, or make the next open by name fail as with no network (failNextOpen).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps each application's saves in memory, keyed by unique name in insertion order; open copies a
 * save out, and commitAndClose writes it back with merged metadata. A conflict arises only after a
 * test calls conflictOnNextOpen, unlike the real service, whose conflicts come from other devices'
 * commits.
 */
public class SnapshotsClient {
    /** Status codes of the saved-games service. */
    static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
    static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 26576;
    static final int STATUS_NETWORK_ERROR = 7;

    private static final Map<Context, Map<String, Snapshot>> CLOUDS = new WeakHashMap<>();
    private static final Set<String> CONFLICTS = new HashSet<>();
    private static byte[] nextConflict;
    private static int conflictCount;
    private static boolean failNextOpen;

    private final Map<String, Snapshot> saves;

    SnapshotsClient(Context app) {
        saves = CLOUDS.computeIfAbsent(app, k -> new LinkedHashMap<>());
    }

    /** Another device saves these bytes under the name that the next open by name asks for. */
    public static void conflictOnNextOpen(byte[] otherDeviceData) {
        nextConflict = otherDeviceData;
    }

    public static void failNextOpen() {
        failNextOpen = true;
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        if (failNextOpen) {
            failNextOpen = false;
            return Tasks.forException(new ApiException(STATUS_NETWORK_ERROR));
        }
        Snapshot local = saves.get(fileName);
        if (local == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(STATUS_SNAPSHOT_NOT_FOUND));
        }
        local = local == null ? new Snapshot(new SnapshotMetadata(fileName, null, null), new byte[0]) : local.copy();
        if (nextConflict != null) {
            Snapshot server = new Snapshot(new SnapshotMetadata(fileName, "Saved on another device", null), nextConflict);
            nextConflict = null;
            saves.put(fileName, server);
            String conflictId = "conflict-" + (++conflictCount);
            CONFLICTS.add(conflictId);
            return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(conflictId, server.copy(), local)));
        }
        return Tasks.forResult(new DataOrConflict<>(local, null));
    }

    /**
     * Opening by metadata never reports a conflict or a network failure here.
     */
    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        Snapshot saved = saves.get(metadata.getUniqueName());
        if (saved == null) return Tasks.forException(new ApiException(STATUS_SNAPSHOT_NOT_FOUND));
        return Tasks.forResult(new DataOrConflict<>(saved.copy(), null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata old = snapshot.getMetadata();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : old.getDescription(),
                change.getCoverImage() != null ? change.getCoverImage() : old.getCoverImage());
        saves.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
        return Tasks.forResult(metadata.freeze());
    }

    /**
     * Does nothing here; an opened save stays unchanged until a commit.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** The given snapshot becomes the save, and the conflict is over. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (!CONFLICTS.remove(conflictId)) {
            return Tasks.forException(new ApiException(STATUS_SNAPSHOT_CONFLICT_MISSING));
        }
        Snapshot resolved = snapshot.copy();
        saves.put(resolved.getMetadata().getUniqueName(), resolved);
        return Tasks.forResult(new DataOrConflict<>(resolved.copy(), null));
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title).putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots));
    }

    /**
     * forceReload is ignored, and the data is never marked stale.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        ArrayList<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot saved : saves.values()) list.add(saved.getMetadata().freeze());
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(list), false));
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        /** The version in the cloud. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** The version that this open would have read. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
