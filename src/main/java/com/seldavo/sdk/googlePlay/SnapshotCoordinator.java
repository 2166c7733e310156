/*
 * Keeps a set of save names that are open through the Play Games snapshots client, so a second
 * open of the same name fails at once instead of reaching the client. The open methods add the
 * name. The name leaves the set when an open fails or ends in a conflict, or when a commit,
 * discard or conflict resolution completes, whatever its outcome. Leaving the set also completes
 * every task that waitForClosed handed out for that name. Loading the list and the selection
 * screen pass straight through to the client.
 */
package com.seldavo.sdk.googlePlay;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets only one open per save name at a time: each call hands on to the SnapshotsClient and keeps the
 * open/closed state. An open that ends in a conflict holds nothing open; resolveConflict closes the
 * snapshot it is given.
 */
public class SnapshotCoordinator {
    /**
     * One shared instance, so every caller checks the same set of open names.
     */
    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    private final Set<String> opened = new HashSet<>();
    /**
     * Tasks from waitForClosed, per name; they are completed and dropped together when the name is
     * released.
     */
    private final Map<String, List<TaskCompletionSource<Result>>> closeWaiters = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /** Done once no snapshot of that name is open. */
    public Task<Result> waitForClosed(String filename) {
        TaskCompletionSource<Result> source = new TaskCompletionSource<>();
        // Example: while save1 is open the task stays pending until a close of save1 completes; if
        // save1 is not open, the task is already done with a null result.
        if (opened.contains(filename)) {
            closeWaiters.computeIfAbsent(filename, k -> new ArrayList<>()).add(source);
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
        String filename = metadata.getUniqueName();
        // Set.add returns false when the name is present, so a second open of save1 fails with an
        // IllegalStateException reading "save1 is already open" and the client is never called.
        if (!opened.add(filename)) return alreadyOpen(filename);
        return keepOpenIfData(filename, client.open(metadata));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotsClient client, String filename, boolean createIfNotFound) {
        if (!opened.add(filename)) return alreadyOpen(filename);
        return keepOpenIfData(filename, client.open(filename, createIfNotFound));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        String filename = snapshot.getMetadata().getUniqueName();
        // The listener runs on success and failure alike, so a failed commit still frees the name.
        return client.commitAndClose(snapshot, change).addOnCompleteListener(task -> setClosed(filename));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        String filename = snapshot.getMetadata().getUniqueName();
        return client.discardAndClose(snapshot).addOnCompleteListener(task -> setClosed(filename));
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
        String filename = snapshot.getMetadata().getUniqueName();
        return client.resolveConflict(conflictId, snapshot).addOnCompleteListener(task -> setClosed(filename));
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddButton,
                                                boolean allowDelete, int maxSnapshots) {
        return client.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(SnapshotsClient client, boolean forceReload) {
        return client.load(forceReload);
    }

    private static <T> Task<T> alreadyOpen(String filename) {
        return Tasks.forException(new IllegalStateException(filename + " is already open"));
    }

    private Task<DataOrConflict<Snapshot>> keepOpenIfData(String filename, Task<DataOrConflict<Snapshot>> open) {
        return open.addOnCompleteListener(task -> {
            // A failed open or a conflict leaves nothing to close, so the name is freed here; with
            // data the name stays taken until the snapshot is committed, discarded or resolved.
            if (!task.isSuccessful() || task.getResult().isConflict()) setClosed(filename);
        });
    }

    private void setClosed(String filename) {
        opened.remove(filename);
        // Removing the list before completing it means each waiter is completed at most once.
        List<TaskCompletionSource<Result>> waiters = closeWaiters.remove(filename);
        if (waiters != null) {
            for (TaskCompletionSource<Result> waiter : waiters) waiter.setResult(null);
        }
    }
}
