package com.seldavo.sdk.googlePlay;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the data we save to disk. This class is responsible for
 * serializing/deserializing.
 */
public class SaveGame {
    private static final String TAG = "CollectAllTheStars";

    /**
     * loadFromJson rejects saves with any other version string.
     */
    private static final String SERIAL_VERSION = "1.1";

    // Minimum and maximum stars
    public static final int MIN_STARS = 0;
    public static final int MAX_STARS = 5;

    // Map level identifier => number of stars
    // Level identifier is a string "W-L" where W = world number and L = level number.
    Map<String,Integer> mLevelStars = new HashMap<String, Integer>();

    public SaveGame() {
    }
    /**
     * A missing key reads as "", which loads as an empty save.
     */
    public SaveGame(SharedPreferences sp, String key) {
        loadFromJson(sp.getString(key, ""));
    }

    public SaveGame(String jsonSave) {
        if (jsonSave == null) return;
        loadFromJson(jsonSave);
    }

    public SaveGame(byte[] jsonBytesSave) {
        if (jsonBytesSave == null) return;
        // Decoded with the platform charset, the same one toBytes encodes with.
        loadFromJson(new String(jsonBytesSave));
    }

    public void loadFromJson(String jsonSerialized) {
        // Cleared first, so an empty or failed load never keeps earlier stars.
        zero();
        if (jsonSerialized == null || jsonSerialized.trim().equals("")) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonSerialized);
            String formatVersion = jsonObject.getString("version");
            if (!formatVersion.equals(SERIAL_VERSION)) {
                // This is not a JSONException, so it escapes the catch below and reaches the
                // caller, leaving the save empty.
                throw new RuntimeException("Unexpected loot format " + formatVersion);
            }
            JSONObject levels = jsonObject.getJSONObject("levels");
            Iterator<String> it = levels.keys();
            while (it.hasNext()) {
                String levelId = it.next();
                // Stored as read, without the clamping that setLevelStars applies.
                mLevelStars.put(levelId, levels.getInt(levelId));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Save data has a syntax error: " + jsonSerialized, ex);
            mLevelStars.clear(); // reset data if malformed
        } catch (NumberFormatException nfEx) {
            nfEx.printStackTrace();
            throw new RuntimeException("Save data has an invalid number in it: " + jsonSerialized, nfEx);
        }
    }

    public byte[] toBytes() {
        return toString().getBytes();
    }

    @Override
    public String toString() {
        try {
            JSONObject levels = new JSONObject();
            for (String key : mLevelStars.keySet()) {
                levels.put(key, mLevelStars.get(key));
            }

            JSONObject obj = new JSONObject();
            obj.put("version", SERIAL_VERSION);
            obj.put("levels", levels);

            // Produces e.g. {"version":"1.1","levels":{"1-2":3}}.
            return obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", ex);
        }
    }

    /**
     * Returns the union of this save data with the given one. The union of two save datas makes
     * sure that if you had more stars for a level in one of the datas, then that's the number of
     * stars for that level in the resulting data.
     * @param other Other save data to create a union with.
     * @return A new save data that is the union of this and the given one.
     */
    public SaveGame unionWith(SaveGame other) {
        // Example: this {"1-1":2} and other {"1-1":3,"1-2":1} give {"1-1":3,"1-2":1}; levels only
        // in this are kept as they are.
        SaveGame result = clone();
        for (String levelId : other.mLevelStars.keySet()) {
            int a = result.getLevelStars(levelId);
            int b = other.getLevelStars(levelId);
            if (b > a) {
                result.setLevelStars(levelId, b);
            }
        }
        return result;
    }

    @Override
    public SaveGame clone() {
        SaveGame newData = new SaveGame();
        for (String levelId : mLevelStars.keySet()) {
            // Goes through setLevelStars, so loaded values outside 0 to 5 are clamped and zeros
            // are dropped.
            newData.setLevelStars(levelId, getLevelStars(levelId));
        }
        return newData;
    }

    public void zero() {
        mLevelStars.clear();
    }

    public boolean isZero() {
        return mLevelStars.keySet().size() == 0;
    }

    public void save(SharedPreferences sp, String key) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, toString());
        edit.apply();
    }

    /**
     * Returns the number of stars for a given level.
     * @param levelId Level identifier
     * @return Number of stars (number between MIN_STARS and MAX_STARS)
     */
    public int getLevelStars(String levelId) {
        Integer in = mLevelStars.get(levelId);
        return in == null ? 0 : in.intValue();
    }

    public int getLevelStars(int world, int level) {
        // World 1, level 2 reads key "1-2".
        return getLevelStars(String.valueOf(world) + "-" + String.valueOf(level));
    }


    public void setLevelStars(String levelId, int stars) {
        // Clamped to 0..5: 7 stores 5, and -1 becomes 0.
        if (stars < MIN_STARS) stars = MIN_STARS;
        if (stars > MAX_STARS) stars = MAX_STARS;
        // Zero stars are never stored, so isZero is true once every level is back at zero.
        if (stars == MIN_STARS) {
            if (mLevelStars.containsKey(levelId)) {
                mLevelStars.remove(levelId);
            }
        } else {
            mLevelStars.put(levelId, stars);
        }
    }

    public void setLevelStars(int world, int level, int stars) {
        setLevelStars(String.valueOf(world) + "-" + String.valueOf(level), stars);
    }
}
