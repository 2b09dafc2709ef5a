/*
 * Holds one banner level's settings parsed from a JSON object, plus a counter that cycles through
 * roundTimes calls.
 */
package com.jaltelix.qysdk.ad.data;

import com.jaltelix.qysdk.ad.loader.IAdLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerLoaderData implements IAdLoader.IAdLoaderData
{
    private String position = "";
    private String type = "";
    private int refreshSeconds = 10;
    private int roundTimes = 1;
    private int level = 0;
    private int round = 0;
    private int privacypolicy=0;
    private JSONObject style = null;

    public BannerLoaderData (JSONObject data, int level){
        this.level = level;
        // Keys are read in order, and any missing or mistyped key throws, leaving that field and
        // all later ones at their defaults; without "roundTimes", style stays null and pp stays 0.
        try {
            type = data.getString("type");
            position = data.getString("position");
            refreshSeconds = data.getInt("refreshSeconds");
            roundTimes = data.getInt("roundTimes");
            style = data.getJSONObject("style");
            privacypolicy = data.getInt("pp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts calls and returns true until the count reaches roundTimes, then resets and returns
     * false. With roundTimes 3, calls give true, true, false, then repeat; with 1 or less, every
     * call gives false.
     */
    public boolean round() {
        round ++;
        if (round >= roundTimes) {
            round = 0;
            return false;
        }
        return true;
    }

    @Override
    public String codeId() {
        // The "position" value serves as the code id.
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

    public int refreshSeconds() {
        return refreshSeconds;
    }

    public int roundTimes() {
        return roundTimes;
    }
    @Override
    public String styleType() {
        if (style == null) {
            return "normal";
        }
        String s="normal";
        try {
            s = style.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public JSONObject style() {
        return style;
    }

    /**
     * True only when "pp" was exactly 1.
     */
    public boolean privacypolicy(){
        return privacypolicy==1;
    }
}
