/*
 * Keeps a ChinaNet session going after login and ends it when needed. onCreate registers receivers
 * for screen and Wifi broadcasts and creates observerHandler. onStartCommand reads the allowed
 * time and flow from the intent and reloads the start time and traffic base from PrefsStore. On
 * the first start it schedules a heartbeat every minute and a ReconnectRunnable once useTime has
 * passed. The handler, receivers, runnables and timers are each given this service, and logout
 * starts a LogoutTask whose result goes to OfflineTaskCallback. onDestroy stops the executor, the
 * timer, the handler callbacks and the receivers.
 */
package com.welravia.wifiapp.communiction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import com.welravia.wifiapp.OnLineCallBack;
import com.welravia.wifiapp.OnLineCommand;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.PrefsStore;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 上线后保持连接：定时心跳、锁屏计时、Wifi状态监听，需要时下线并停止服务。
 */
public class OnlineService extends Service {
    /** 心跳间隔：平台3分钟收不到心跳就让SDK下线 */
    static final long HEARTBEAT_PERIOD = 60000L;
    /** 锁屏多久后下线 */
    static final long LOCK_SCREEN_TIMEOUT = 10 * 60000L;

    Handler observerHandler;
    /** 成功的心跳次数 */
    int heartbeatCount = 0;
    /**
     * Fetched once in onCreate and may be null, hence the check in onLogoutFinished.
     */
    OnLineCallBack callBack = null;
    /** 心跳异常的次数 */
    int errorCount = 0;
    /** 上线时间 */
    long startTime;
    /** 上线时的流量 */
    long trafficBase;
    CountDownTimer timeoutTimer = null;
    WifiManager wifiManager;

    /** 可上网时长 */
    private long useTime = 0;
    /** 账号最大可用流量 */
    private long maxFlow = 0;
    /**
     * Null until the first start command; that null check keeps repeated starts from scheduling
     * extra heartbeats.
     */
    private ScheduledExecutorService heartbeatExecutor = null;
    private ScreenStateReceiver screenReceiver;
    private WifiStateReceiver wifiReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        observerHandler = new HeartbeatHandler(this);
        callBack = OnLineCommand.getInstance().getCallback();

        screenReceiver = new ScreenStateReceiver(this);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);

        wifiReceiver = new WifiStateReceiver(this);
        IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            useTime = intent.getLongExtra("useTime", 0);
            maxFlow = intent.getLongExtra("maxflow", 0);
            // Read as Serializable and tested with instanceof, so a missing or non-Integer extra
            // is ignored.
            Serializable isBlackUsed = intent.getSerializableExtra("isblackused");
            Logger.debug("上网时长:" + useTime + " 最大可用流量:" + maxFlow);
            // 需要插件的账号：通知插件端检查插件进程是否在运行
            if (isBlackUsed instanceof Integer && ((Integer) isBlackUsed).intValue() == 1) {
                sendBroadcast(new Intent("com.welravia.wifiapp.onlineServiceBootAction"));
            }
        }
        // These values are reloaded, and errorCount reset, on every start command, even when the
        // heartbeat is already running.
        startTime = PrefsStore.getStartTime(this);
        trafficBase = PrefsStore.getStartFlow(this);
        errorCount = 0;

        if (heartbeatExecutor == null) {
            heartbeatExecutor = Executors.newSingleThreadScheduledExecutor();
            // The first heartbeat runs at once (delay 0), then every 60000 ms.
            heartbeatExecutor.scheduleAtFixedRate(new HeartbeatRunnable(this), 0,
                HEARTBEAT_PERIOD, TimeUnit.MILLISECONDS);
            // 可上网时长用完后下线
            if (useTime > 0) {
                // A useTime of 0, which is also the default for a missing extra, sets no limit;
                // e.g. 3600000 posts the runnable one hour later. Only the first start command
                // schedules it.
                observerHandler.postDelayed(new ReconnectRunnable(this), useTime);
            }
        }
        // START_NOT_STICKY: a killed service is not recreated until another start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (heartbeatExecutor != null) {
            heartbeatExecutor.shutdownNow();
            heartbeatExecutor = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // A null token removes every callback and message on this handler, including a pending
        // ReconnectRunnable.
        observerHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * 下线ChinaNet，失败时每秒重试一次，共10次。
     */
    final void logout(int retryCount, boolean stopOnFinish, CallbackListener listener) {
        Logger.debug("正在下线...");
        LogoutTask task = new LogoutTask(this);
        // retryCount, stopOnFinish and listener all go to OfflineTaskCallback, which handles the
        // task's result.
        task.setCallback(new OfflineTaskCallback(this, stopOnFinish, listener, retryCount));
        task.execute();
    }

    /**
     * 锁屏后开始计时，时间到则下线。
     */
    final void startCountTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // LOCK_SCREEN_TIMEOUT is 600000 ms, ten minutes; the timer starts immediately.
        timeoutTimer = new LockScreenTimer(this, LOCK_SCREEN_TIMEOUT).start();
    }

    /**
     * Wifi断开后的下线已结束，通知应用。
     */
    final void onLogoutFinished() {
        Logger.debug("Wifi断开，已下线");
        if (callBack != null) {
            callBack.onMessage("Wifi断开，已下线");
        }
    }

    /**
     * Wifi断开时下线。
     */
    final void handleNetworkState(DetailedState state) {
        Logger.debug("Wifi连接状态:" + state);
        // Logs out only on DISCONNECTED while PrefsStore still records the session online, with
        // retryCount 1, stopOnFinish true and an OfflineCallback.
        if (state == DetailedState.DISCONNECTED && PrefsStore.isOnline(this)) {
            logout(1, true, new OfflineCallback(this));
        }
    }

    static void handleWifiState(int state) {
        // Only logs the Wifi adapter state; nothing else changes.
        if (state == WifiManager.WIFI_STATE_DISABLED) {
            Logger.debug("Wifi已关闭");
        } else if (state == WifiManager.WIFI_STATE_ENABLED) {
            Logger.debug("Wifi已打开");
        } else {
            Logger.debug("Wifi状态:" + state);
        }
    }

    /**
     * 是否正在连接、认证或获取IP。
     */
    static boolean isAuthenticating(Context context, DetailedState state) {
        // True only for the three in-progress states; CONNECTED, DISCONNECTED and all others give
        // false.
        return state == DetailedState.CONNECTING
            || state == DetailedState.AUTHENTICATING
            || state == DetailedState.OBTAINING_IPADDR;
    }
}
