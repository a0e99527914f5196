/*
 * A started service that keeps one daemon watchdog thread running to restart the chat listener.
 * Every start command checks that the thread exists and is alive, and creates it if not. The
 * thread wakes every ten seconds and starts ChatListenerService when three things hold: that
 * service is not running, a non-empty "ownId" is stored in the shared preferences, and no task of
 * this app's package is running. onDestroy interrupts the thread to end the loop, and START_STICKY
 * asks the system to recreate the service after its process is killed.
 */
package com.belterix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belterix.util.CommonUtils;

import java.util.List;

public class ConnectingService extends Service {

    private Thread lookThread;

    //这里不提供绑定接口
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through
        // startService.
        return null;
    }

   //创建Service
    @Override
    public void onCreate() {
        super.onCreate();
    }

    //销毁Service
    @Override
    public void onDestroy() {
        if (lookThread != null) {
            lookThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    //用于开启服务，每启动一次服务都用执行该方法
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands do not stack watchers, because ObserverLooker makes a new thread
        // only when the old one is missing or dead.
        ObserverLooker();

        //START_STICKY 系统将会在Service运行的进程被kill时，
        //重新创建服务，但是不保留传递intent对象
        return Service.START_STICKY;
    }

    /**
     * 为了保证聊天监听服务活着
     */
    private void ObserverLooker() {
        if (lookThread==null||!lookThread.isAlive()) {
            lookThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        // While this loop runs, lookThread refers to this same thread, so every
                        // pass sleeps ten seconds before it checks.
                        if (lookThread.isAlive()) {
                            try {
                                Thread.sleep(10 * 1000L);
                            } catch (InterruptedException e) {
                                // Interrupting a sleeping thread clears its interrupted flag, so
                                // this return is what ends the loop when onDestroy interrupts
                                // during the sleep.
                                e.printStackTrace();
                                return;
                            }
                        }
                        // 已登录且应用不在运行时，重新启动聊天监听服务
                        if (!isServiceRun()&&!""
                                .equals(CommonUtils.getInstance(ConnectingService.this).getShareUtils()
                                        .getString("ownId", "")) && !isProccessingRun()) {
                            // A non-empty ownId stands for a logged-in user here, so the listener
                            // is only restarted for a logged-in user whose app has no running
                            // task.
                            startService(new Intent(ConnectingService.this, ChatListenerService.class));
                        }
                    }
                }
            });
            // As a daemon thread it does not keep the process alive by itself.
            lookThread.setDaemon(true);
            lookThread.start();
        }
    }



    /**
     * Matches running services by the listener's full class name and returns false as soon as the
     * list is empty.
     */
    public boolean isServiceRun() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals("com.belterix.service.ChatListenerService") == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    //判断本应用是否有正在运行的任务
    public boolean isProccessingRun() {
        boolean isForegro=false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        // A task counts as this app's when its top activity or its base activity belongs to this
        // package. Only the first 100 tasks are checked.
        String MY_PKG_NAME = "com.belterix";
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
                    || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isForegro = true;
                break;
            }
        }
        return isForegro;
    }
}
