/*
 * Holds one interstitial level's settings parsed from JSON: code id, ad type, show delay, style
 * and per-level logic, together with its level index.
 */
package com.jaltelix.qysdk.ad.data;

import com.jaltelix.qysdk.ad.loader.IAdLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionLoaderData implements IAdLoader.IAdLoaderData
{
    private String position = "";
    private String type = "";
    private int level = 0;
    /**
     * Delay in seconds before the hub shows this level; 0 shows it at once.
     */
    private long delaySeconds = 0;
    private JSONObject logic = null;
    private JSONObject style = null;

    public InteractionLoaderData (JSONObject data, int level) {
        this.level = level;
        // Keys are read in order, and any missing or mistyped key throws, leaving that field and
        // later ones at their defaults; without "delaySeconds", the delay stays 0 and style and
        // logic stay null.
        try {
            type = data.getString("type");
            position = data.getString("position");
            delaySeconds = data.getLong("delaySeconds");
            style = data.getJSONObject("style");
            logic = data.getJSONObject("logic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String codeId() {
        return position;
    }

    @Override
    public int level() {
        return level;
    }

    @Override
    public String type() {
        return type;
    }
    @Override
    public String styleType() {
        // "0" is returned when there is no style or style has no "type".
        if (style == null) {
            return "0";
        }
        String s = "0";
        try {
            s = style.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public long delaySeconds () {
        return delaySeconds;
    }

    @Override
    public JSONObject style() {
        return style;
    }

    /**
     * Per-level logic object; null when it is absent or when an earlier key failed.
     */
    public JSONObject logic() {
        return logic;
    }
}
