/*
 * Holds one screen's interstitial config: an ordered list of per-level loader data, a logic map,
 * and a show counter that checkShow advances. The hub builds one per screen and keeps it, so the
 * counter and limits apply across all show calls for that screen.
 */
package com.jaltelix.qysdk.ad.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionGroupData {
    private String viewName = "";
    private ArrayList<InteractionLoaderData> levelDataList = new ArrayList<>();

    private int showTimes = 0;
    private long lastShowTime = 0;
    /**
     * Copy of the screen's logic JSON; the keys read here are maxTimes, times and mistakeTimes.
     */
    private Map<String, Object> logic = new HashMap<>();

    public InteractionGroupData (String view, JSONArray data, JSONObject logicData) {
        viewName = view;
        try {
            // Levels keep the array order; an entry that is not an object stops parsing, and the
            // levels read before it are kept.
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    setLevelData(i, new InteractionLoaderData(object, i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (logicData != null) {
            Iterator iterator = logicData.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                Object value = null;
                try {
                    value = logicData.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A key whose value cannot be read is stored as null.
                logic.put(key, value);
            }
        }
    }

    public InteractionLoaderData getLevelData(int level){
        // An out-of-range level gives null.
        if (level < levelDataList.size()){
            return levelDataList.get(level);
        }
        return null;

    }

    public void setLevelData(int index, InteractionLoaderData data)
    {
        // Inserts at index and shifts later entries; index must not exceed the current size.
        levelDataList.add(index, data);
    }

    public int size()
    {
        return levelDataList.size();
    }

    public String viewName () {
        return viewName;
    }

    public void updateLastShowTime() {
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * Decides whether this call may show and counts it. "times" is indexed by the call count: with
     * times [1,0,1], the first call passes, the second returns false but still counts, and the
     * third and later calls pass unless maxTimes stops them. Without maxTimes there is no cap.
     */
    public boolean checkShow() {
        int maxTimes = -1;
        if (logic.containsKey("maxTimes")) {
            maxTimes = (Integer)logic.get("maxTimes");
        }

        ArrayList<Integer> times = new ArrayList<>();
        if (logic.containsKey("times")) {
            JSONArray array = (JSONArray)logic.get("times");
            try {
                for (int i = 0; i < array.length(); i ++) {
                    times.add(array.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Compared before the increment, so with maxTimes 2 the calls seen at counts 0 and 1
        // pass. Once blocked, the count stops rising and stays blocked.
        if (maxTimes != -1 && showTimes >= maxTimes) {
            return false;
        }

        if (showTimes < times.size() && times.get(showTimes) == 0) {
            showTimes ++;
            return false;
        }

        showTimes++;
        return true;
    }

    /**
     * True while the show count is at most mistakeTimes, or when that key is absent; with
     * mistakeTimes 2 it holds for counts 0, 1 and 2.
     */
    public boolean mistakeTouchAble () {
        int mistake = -1;
        if (logic.containsKey("mistakeTimes")) {
            mistake = (Integer)logic.get("mistakeTimes");
        }
        if (mistake == -1 || showTimes <= mistake) {
            return true;
        }

        return false;
    }


}
