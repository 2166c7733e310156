// Stand-in for Play Games' PlayGames: hands out the saved-games client.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity.getApplicationContext());
    }
}
