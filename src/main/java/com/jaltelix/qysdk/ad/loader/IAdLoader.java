package com.jaltelix.qysdk.ad.loader;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * 广告类型适配器
 * 广告基础流程
 * 1、注册 listen
 * 3、加载 load
 * 4、显示 show
 * 5、隐藏 hide
 * 6、[as need]loader配置的level+1 update
 * 7、[as need]销毁 destroy
 */
public interface IAdLoader {
    // 广告支持动作
    enum ACTION{
        // 加载
        LOAD,
        // 显示
        SHOW,
        // 播放
        PLAY,
        // 点击
        CLICK,
        // 关闭
        CLOSE
    }

    /**
     * Receives every ACTION outcome. The loader passes itself, so one listener can serve several
     * loaders.
     */
    interface IAdLoaderListener {
        /**
         * 当广告成功操作时（Load、Show、Play、Click、Close）
         * @param loader
         * @param action
         */
        void onDo(IAdLoader loader, ACTION action);

        /**
         * 当失败时
         * @param loader
         * @param action
         * @param code
         * @param msg
         */
        void onFail(IAdLoader loader, ACTION action, int code, String msg);
    }

    /**
     * Configuration handed to update(). style() is read by updateStyle and may be null, in which
     * case updateStyle does nothing.
     */
    interface IAdLoaderData {
        String codeId();

        String type();

        String styleType();

        JSONObject style();

        int level();
    }

    /**
     * 获取广告位ID
     * @return
     */
    String getCodeId();

    /**
     * 获取广告类型
     * @return
     */
    String getType();

    /**
     * 获取广告等级
     * @return
     */
    int getLevel();

    /**
     * 为广告设置等级
     * @param level
     */
    void setLevel(int level);

    /**
     * 刷新广告信息
     * @param data
     */
    void update(IAdLoaderData data);

    /**
     * 获取广告信息
     * @return
     */
    IAdLoaderData getData();

    /**
     * 初始化
     * @param codeId
     */
    void init(String codeId);

    /**
     * 监听广告操作
     */
    void listen(IAdLoaderListener listener);

    /**
     * 更新首次加载广告
     */
    void load(boolean immediately);

    /**
     * 显示广告
     */
    boolean show();

    /**
     * 隐藏广告
     */
    void hide();

    /**
     * 更新广告位置
     *
     * @param parent 广告父控件
     * @param view   广告位
     */
    void updateStyle(ViewGroup parent, View view);

    /**
     * 销毁广告
     */
    void destroy();
}
