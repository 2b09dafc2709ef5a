/*
 * Shows interstitial ads for a named screen, choosing among ordered levels of ad configuration
 * supplied by AdHelper.switcher. show(viewName) throttles by a configured interval, builds and
 * caches an InteractionGroupData per screen, and asks it whether this call may show. It then tries
 * each level in order until one reports success. Loaders are created once per code id through the
 * factory, registered with this hub as listener, and reused. Loader events come back through onDo,
 * which shows a loader that finishes loading after the attempt and clears the current ad on close.
 * init must run before the first show so that new loaders receive the activity and container.
 */
package com.jaltelix.qysdk.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.jaltelix.qysdk.ad.data.InteractionGroupData;
import com.jaltelix.qysdk.ad.data.InteractionLoaderData;
import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoaderFactory;
import com.jaltelix.qysdk.ad.loader.IInteractionLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionHub implements IAdLoader.IAdLoaderListener
{
    private static final String TAG = "InteractionHub";

    /**
     * Loaders cached by code id; a level's type is only consulted the first time its code id is
     * seen.
     */
    private Map<String, IInteractionLoader> loaderMap = new HashMap<String, IInteractionLoader>();
    private IAdLoaderFactory m_loaderFactory = null;

    private FrameLayout m_frameLayout;
    /**
     * The loader currently on screen; it is hidden before another is shown and cleared on CLOSE.
     */
    private IInteractionLoader m_currentLoader;
    private InteractionGroupData m_currentViewData;
    private long m_lastShowTime = 0;
    /**
     * Set when a show attempt starts and cleared on CLOSE, so a late LOAD event only displays an
     * ad while an attempt is pending.
     */
    private boolean m_showing = false;
    private Activity m_activity;

    private Map<String, InteractionGroupData> m_viewDataMap = new HashMap<>();

    public InteractionHub (IAdLoaderFactory loaderFactory)
    {
        m_loaderFactory = loaderFactory;
    }

    /**
     * Returns the cached loader for codeId, or asks the factory for one of the given type,
     * initialises it, registers this hub and attaches it to the activity's container. A null from
     * the factory is not cached, so the next call tries again.
     */
    private IInteractionLoader getLoader(String codeId, String type)
    {
        IInteractionLoader loader = loaderMap.get(codeId);
        if (loader == null)
        {
            loader = (IInteractionLoader)m_loaderFactory.getLoader(type);
            if (loader != null) {
                loader.init(codeId);
                loader.listen(this);
                loader.setParentView(m_activity, m_frameLayout);

                loaderMap.put(codeId, loader);
            }
        }

        return loader;
    }

    public void init(Activity activity, FrameLayout frameLayout)
    {
        m_activity = activity;
        m_frameLayout = frameLayout;
    }

    public void show(String viewName)
    {
        // Throttle: with insertInsertSeconds 30 and a previous show 20 s ago, 20000 <= 30000
        // rejects the call. On the first call m_lastShowTime is 0, so the elapsed time is huge and
        // the call passes.
        if (System.currentTimeMillis() - m_lastShowTime <= AdHelper.switcher.getAppSwitchLong("insertInsertSeconds") * 1000) {
            Log.e(TAG, "插屏显示应该间隔指定时间");
            return ;
        }

        // Screen data is built once from the switcher config and reused, which keeps its show
        // counter across calls.
        m_currentViewData = m_viewDataMap.get(viewName);
        if (m_currentViewData == null) {
            JSONArray interData = AdHelper.switcher.getInters(viewName);
            JSONObject logic = AdHelper.switcher.getInterLogic(viewName);
            if (interData == null) {
                Log.e(TAG, "未获取到" + viewName + "页面的插屏配置数据");
                return ;
            }

            m_currentViewData = new InteractionGroupData(viewName, interData, logic);
            m_viewDataMap.put(viewName, m_currentViewData);
        }

        // checkShow also advances the group's counter, so calling it uses up one attempt.
        if (!m_currentViewData.checkShow()){
            return ;
        }

        // Stamped before any loader runs, so the throttle interval starts even if no level manages
        // to show.
        m_lastShowTime = System.currentTimeMillis();
        m_showing = true;
        for (int i = 0 ; i < m_currentViewData.size(); i ++)
        {
            if(show(i)) {
                break;
            }
        }
    }

    /**
     * Prepares the loader for one level and shows it either at once or after the level's delay.
     * Returns whether that level counts as shown, which stops the caller's loop.
     */
    private boolean show(int level) {
        if (level >= m_currentViewData.size()) {
            level = 0;
        }
        InteractionLoaderData data = m_currentViewData.getLevelData(level);
        IInteractionLoader loader = getLoader(data.codeId(), data.type());
        // A type the factory does not know has no loader: the level is skipped.
        if (loader == null) {
            return false;
        }
        loader.setLevel(level);
        loader.update(data);
        loader.setHubData(m_currentViewData);

        if (data.delaySeconds() != 0) {
            // Daemon timer, ended once it fires; the callback is posted to the UI thread because
            // showing touches views.
            Timer t = new Timer(true);
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    m_activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            show(loader);
                        }

                    });
                }
            }, data.delaySeconds() * 1000);
            // With a delay, the result is only the loader's readiness now; the actual show happens
            // later on the UI thread.
            return loader.canShow();
        }
        else {
            return show(loader);
        }
    }

    /**
     * Hides the current ad and shows the new loader, passing whether less than mistakeSeconds has
     * passed since the show was stamped. For an immediate show that gap is near 0, so any positive
     * mistakeSeconds gives true. If the new loader fails, the previous ad is shown again and stays
     * current.
     */
    private boolean show(IInteractionLoader loader) {
        if (m_currentLoader != null) {
            m_currentLoader.hide();
        }

        boolean result = loader.show(System.currentTimeMillis() - m_lastShowTime < AdHelper.switcher.getAppSwitchLong("mistakeSeconds") * 1000);
        if (result) {
            m_currentLoader = loader;
        }
        else {
            if (m_currentLoader != null) {
                m_currentLoader.show();
            }
        }
        return result;
    }

    @Override
    public void onDo(IAdLoader loader, IAdLoader.ACTION action) {
        // A loader that finishes loading while an attempt is pending and nothing is on screen is
        // shown at that point.
        if (m_showing && action == IAdLoader.ACTION.LOAD && m_currentLoader == null) {
            show((IInteractionLoader) loader);
        }

        if (action == IAdLoader.ACTION.SHOW) {
        }

        if (action == IAdLoader.ACTION.CLOSE) {
            m_showing = false;
            m_currentLoader = null;
        }
    }

    @Override
    public void onFail(IAdLoader loader, IAdLoader.ACTION action, int code, String msg) {

    }
}
