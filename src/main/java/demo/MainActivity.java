/*
 * Serves as the launch screen: it makes the window full-screen, shows the splash, loads
 * config.ini, and runs a network and update check. Only when that check reports AR_CHECK_UPDATE
 * does it build the game engine plugin and show its view; any other result closes the activity. If
 * the network check fails, a dialog can open the system settings, and the return from settings
 * re-runs the whole check through onActivityResult. The splash dialog and vibrator are static so
 * JSBridge can reach them, and isLoad keeps lifecycle calls away from the plugin until it exists.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.utils.GlobalUtils;

import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

public class MainActivity extends Activity {
	/**
	 * Serves both as the request code for the settings screen and as the callback value that
	 * allows the engine to start.
	 */
	public static final int AR_CHECK_UPDATE = 1;//检测版本更新后返回的requestCode

	private static MainActivity instance;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;

    /**
     * Becomes true only at the end of initEngine; the lifecycle methods check it because mPlugin
     * is null until then.
     */
    boolean isLoad = false;
    boolean isExit = false;
	public static Vibrator vibrator;
    public static SplashDialog mSplashDialog;

    protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, so this precedes
		// super.onCreate and any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;

		getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav
						| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						);

		// Display-cutout modes exist only from API 28, so older devices skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Assigned before the splash appears, so JSBridge calls that arrive during loading find
		// the activity.
		JSBridge.mMainActivity = this;
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		checkApkUpdate(this);
    }

    public static MainActivity getInstance(){
    	return instance;

	}
	/**
	 * The runtime proxy and options are set before game_plugin_init, and the engine's view
	 * replaces the content only after init.
	 */
	public void initEngine(){
		mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "true");
        mPlugin.game_plugin_set_option("gameUrl", "http://stand.alone.version/index.js");
        mPlugin.game_plugin_init(3);
        setContentView(mPlugin.game_plugin_get_view());

        isLoad = true;
	}
	//检查网络环境
	public boolean isOpenNetwork(Context p_context){
		// When the config turns network checking off, the device always counts as online.
		if(!config.GetInstance().m_bCheckNetwork){
			return true;
		}
		ConnectivityManager connManager = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing active network counts as offline, as does one that is unavailable or not
		// connected.
		if (connManager.getActiveNetworkInfo() == null
				|| !connManager.getActiveNetworkInfo().isAvailable()
				|| !connManager.getActiveNetworkInfo().isConnected()) {
			return false;
		}
		return true;
	}
	/**
	 * "Yes" opens the wireless settings with p_nType as the request code, which leads back into
	 * onActivityResult. "No" cancels the dialog and closes the activity.
	 */
	public void settingNetwork(final Context context,final int p_nType){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = null;
					// Devices at API 10 or lower open the settings screen through an explicit
					// component instead of the action constant.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					((Activity)context).startActivityForResult(intent, p_nType);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				((Activity)context).finish();
			}
		});
		AlertDialog alert = builder.create();
		// Touching outside the dialog does not dismiss it, so the user must pick one of the two
		// buttons.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	//检查app版本号
	public void checkApkUpdate(Context p_context,final ValueCallback<Integer> callback){
		if(isOpenNetwork(p_context)){
			// A missing key defaults to "0", which means updates are not handled here and the
			// callback receives AR_CHECK_UPDATE at once.
			if(!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK","0"))){
				Log.e("0","==============Java流程 checkApkUpdate");
				new AutoUpdateAPK(p_context,new ValueCallback<Integer>() {
					@Override
					public void onReceiveValue(Integer integer) {
						Log.e("",">>>>>>>>>>>>>>>>>>");
						callback.onReceiveValue(integer);
					}
				});

			}else{
				Log.e("0","==============Java流程 checkApkUpdate 不许要自己管理update");
				callback.onReceiveValue(AR_CHECK_UPDATE);
			}
		}else{
			settingNetwork(p_context,AR_CHECK_UPDATE);
		}
	}
	//开始执行检查版本信息
	public void checkApkUpdate(final Context p_context){
		// Reloaded on every check, including re-runs after returning from the settings screen.
		InputStream stream = this.getClass().getResourceAsStream("/assets/config.ini");
		config.GetInstance().init(stream);
		checkApkUpdate(p_context, new ValueCallback<Integer>() {
			@Override
			public void onReceiveValue(Integer value) {
				// The Integer is unboxed for the comparison; any value other than 1 closes the
				// activity.
				if (value == AR_CHECK_UPDATE) {
					initEngine();
				}
				else {
					finish();
				}
			}
		});
	}
	//上面检查后返回的事件
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 restarts the check; results for other codes are ignored.
		switch (requestCode) {
			case AR_CHECK_UPDATE:
				checkApkUpdate(this);
				break;
			default:
				break;
		}
	}

    protected void onPause() {
        super.onPause();
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }
    }
    protected void onResume() {
        super.onResume();     
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }
    }
    protected void onDestroy() {
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the SDK's exit flow only while this activity is on top;
        // otherwise the default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean flag = GlobalUtils.isTopActivity("demo.MainActivity", getApplicationContext());
            if (flag) {
                AdHelper.getSDKHolder().exit(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
