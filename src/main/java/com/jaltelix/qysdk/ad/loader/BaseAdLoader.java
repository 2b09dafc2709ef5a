/*
 * Base ad loader that holds the state every loader shares: code id, type, level, the latest data
 * record, one listener and a showing flag. Subclasses supply load, show and destroy. Here load and
 * destroy do nothing, and show only sets the flag and returns false. onDo and onFail log each
 * outcome and pass it to the listener with this loader as the source. updateStyle sizes and places
 * a view from the data's style JSON.
 */
package com.jaltelix.qysdk.ad.loader;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdLoader implements IAdLoader {
    // codeId
    protected String m_codeId = "";
    // 广告类型
    protected String m_type = "";
    // 当前等级
    protected int m_level = 0;

    // 加载数据记录
    protected IAdLoaderData m_loadData = null;
    // 创建监听
    protected IAdLoaderListener m_listener = null;

    // 是否显示
    protected boolean m_showing = false;

    /**
     * Only the type is fixed here; the code id stays empty until init is called.
     */
    public BaseAdLoader(String type) {
        m_type = type;
    }

    @Override
    public String getCodeId() {
        return m_codeId;
    }

    @Override
    public String getType() {
        return m_type;
    }

    @Override
    public int getLevel() {
        return m_level;
    }

    @Override
    public void setLevel(int level) {
        m_level = level;
    }

    // 刷新
    @Override
    public void update(IAdLoaderData data) {
        m_loadData = data;
    }

    @Override
    public IAdLoaderData getData() {
        return m_loadData;
    }

    @Override
    public void init(String codeId) {
        m_codeId = codeId;
    }

    @Override
    public void listen(IAdLoaderListener listener) {
        m_listener = listener;
    }

    @Override
    public void load(boolean force) {

    }

    @Override
    public boolean show() {
        m_showing = true;
        return false;
    }

    @Override
    public void hide() {
        m_showing = false;
    }

    @Override
    public void destroy() {

    }

    /**
     * Logs with the loader type as the tag, then tells the listener if listen set one; without a
     * listener the result is only logged.
     */
    protected void onDo(ACTION action) {
        Log.e(m_type, "[AD] "+action+" Has Done. Position:"+m_codeId);

        if (m_listener != null) {
            m_listener.onDo(this, action);
        }
    }

    protected void onFail(ACTION action, int code, String msg) {
        Log.e(m_type, "[AD] "+action+" Has Fail. code:"+code+" msg:"+msg+". Position:"+m_codeId);

        if (m_listener != null) {
            m_listener.onFail(this, action, code, msg);
        }
    }

    @Override
    public void updateStyle(ViewGroup parent, View view) {
        // Needs update to have stored data first, because m_loadData is read without a check; a
        // null style leaves the view unchanged.
        JSONObject jsonStyle = m_loadData.style();
        if (jsonStyle == null) return;

        Iterator<String> keys = jsonStyle.keys();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = jsonStyle.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each value is cast to String, so keys must hold strings such as "width":"320", which
            // sets a width of 320 px; unknown keys are ignored.
            switch (key) {
                case "width":
                    layoutParams.width = Integer.parseInt((String)value);
                    break;
                case "height":
                    layoutParams.height = Integer.parseInt((String)value);
                    break;
                case "x":
                    view.setX(Float.parseFloat((String)value));
                    break;
                case "y":
                    view.setY(Float.parseFloat((String)value));
                    break;
            }
        }
        // Setting the params back is what makes the width and height changes take effect.
        view.setLayoutParams(layoutParams);
    }
}
