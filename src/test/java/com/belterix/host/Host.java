package com.belterix.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import androidx.test.platform.app.InstrumentationRegistry;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.MainLogin;
import com.belterix.R;
import com.belterix.util.CommonUtils;
import com.belterix.util.ShareUtils;
import com.belterix.util.XmppTool;

/**
 * Plays Android's part for the app under Robolectric, and no more: starts the manifest's launcher,
 * brings up every activity and service the app starts (Robolectric only records those), finishes
 * and resumes activities, hands results back, reports the app's task and services to
 * ActivityManager, mounts external storage, keeps a phone book (PhoneBook) and a media store
 * (Media), plays the camera app, idles the main looper
 * while background threads and Volley work, and saves a PNG of the top window.
 */
public class Host {

	/** A condition to wait for. */
	public interface Condition {
		boolean met() throws Exception;
	}

	private static class Started {
		ActivityController<? extends Activity> controller;
		Started caller;
		int requestCode;
		Intent intent;
	}

	/** Where stubs/xmpp/start.sh runs prosody: the same XMPP_DIR and XMPP_PORT settings. */
	public static final String XMPP_DIR = System.getenv("XMPP_DIR") != null ? System.getenv("XMPP_DIR") : "/tmp/belterix-xmpp";
	public static final int XMPP_PORT = System.getenv("XMPP_PORT") != null ? Integer.parseInt(System.getenv("XMPP_PORT")) : 5222;

	private final Application app;
	private final List<Started> activities = new ArrayList<Started>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final List<Intent> outside = new ArrayList<Intent>();
	private long lastIdle = System.currentTimeMillis();

	public Host() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// a phone that is used by touch
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		if (System.getProperty("host.log") != null) {
			ShadowLog.stream = System.out;
		}
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and lets the app settle. */
	public Host launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(intent, null, -1);
		idle();
		return this;
	}

	public Context context() {
		return app;
	}

	/**
	 * Points the app at this machine: the app server setting that MainLogin writes at each start
	 * becomes 127.0.0.1 and the backend's port, the IM port the XMPP stand-in's, and Smack's
	 * truststore the stand-in's.
	 */
	public void pointAt(int backendPort) {
		ShareUtils shareUtils = CommonUtils.getInstance(app).getShareUtils();
		shareUtils.saveString(Constant.SetConfigConstant.appserversettingsArrayKey[1], "127.0.0.1");
		shareUtils.saveString(Constant.SetConfigConstant.appserversettingsArrayKey[2], String.valueOf(backendPort));
		shareUtils.saveString(Constant.SetConfigConstant.imserversettingsArrayKey[2], String.valueOf(XMPP_PORT));
		System.setProperty("javax.net.ssl.trustStore", XMPP_DIR + "/truststore.jks");
	}

	/** The activity on top, or null. */
	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).controller.get();
	}

	/** Intents the app sent outside itself (dialer, browser, viewers...). */
	public List<Intent> outsideIntents() {
		return outside;
	}

	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}

	/**
	 * Runs the main looper, its clock kept with real time so delayed messages come due, and
	 * everything the app started, until nothing more happens.
	 */
	public void idle() {
		for (int i = 0; i < 200; i++) {
			// Activity.getCurrentFocus is the focused view of its window, as on a device (Robolectric's
			// ShadowActivity returns only what is set)
			if (top() != null) {
				shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, now - lastIdle), TimeUnit.MILLISECONDS);
			lastIdle = now;
			if (!startPending() && !settle()) {
				break;
			}
		}
		report();
	}

	/** Idles until the condition holds; false on timeout. */
	public boolean waitFor(Condition condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			try {
				if (condition.met()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(50);
		}
	}

	/** Idles for the given time, letting background work go on. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			sleep(50);
		}
		idle();
	}

	/** Waits until an activity of that class is on top, and returns it. */
	public <T extends Activity> T waitForTop(final Class<T> cls, long timeoutMs) {
		waitFor(new Condition() {
			public boolean met() {
				return cls.isInstance(top());
			}
		}, timeoutMs);
		if (!cls.isInstance(top())) {
			if (System.getProperty("host.log") != null) {
				for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
					System.out.println("THREAD " + e.getKey().getName() + " " + java.util.Arrays.toString(e.getValue()).replace(", ", "\n\t"));
				}
			}
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + top());
		}
		return cls.cast(top());
	}

	/**
	 * Launches the app, waits for the login screen, points the app at the backend and logs in
	 * from the login screen as the user types it. Returns once the tabs are on top.
	 */
	public CommonTabActivity login(int backendPort, String user, String password) {
		launch();
		MainLogin login = waitForTop(MainLogin.class, 10000);
		pointAt(backendPort);
		((EditText) login.findViewById(R.id.login_ed_userName)).setText(user);
		((EditText) login.findViewById(R.id.login_ed_passWord)).setText(password);
		login.findViewById(R.id.login_bt_login).performClick();
		return waitForTop(CommonTabActivity.class, 10000);
	}

	/** Waits until the app's XMPP session is logged in. */
	public boolean waitForXmpp(long timeoutMs) {
		return waitFor(new Condition() {
			public boolean met() {
				return XmppTool.getInstance(app).isXmppLogin();
			}
		}, timeoutMs);
	}

	/** Presses the back key as a device does: key down, then key up, through the top activity. */
	public void back() {
		Activity top = top();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Plays the camera app for the latest image-capture intent: writes the photo through the address
	 * in its EXTRA_OUTPUT and hands RESULT_OK back to the activity that asked.
	 */
	public void takePhoto(byte[] photo) throws Exception {
		Intent camera = outside.get(outside.size() - 1);
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			throw new AssertionError("no camera asked for, last was " + camera);
		}
		OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(photo);
		out.close();
		shadowOf(top()).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	/** Saves the top window (the latest showing dialog, else the top activity) as a PNG. */
	public File screenshot(String path) throws Exception {
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		View view = top().getWindow().getDecorView();
		int widthMode = View.MeasureSpec.EXACTLY;
		int heightMode = View.MeasureSpec.EXACTLY;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// a dialog wraps its content, unless its window asks for a width
			view = dialog.getWindow().getDecorView();
			int asked = dialog.getWindow().getAttributes().width;
			widthMode = asked == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
			width = asked > 0 ? asked : width;
			heightMode = View.MeasureSpec.AT_MOST;
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private boolean startPending() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
			any = true;
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stopService(intent.getComponent());
			any = true;
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
			startActivity(intent, callerOf(intent), forResult == null ? -1 : forResult.requestCode);
			any = true;
		}
		return any;
	}

	private Started callerOf(Intent intent) {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			outside.add(intent);
			return;
		}
		ServiceController<? extends Service> c = services.get(component.getClassName());
		try {
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
				services.put(component.getClassName(), c);
			}
			c.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void stopService(ComponentName component) {
		if (component != null) {
			ServiceController<? extends Service> c = services.remove(component.getClassName());
			if (c != null) {
				c.destroy();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent, Started caller, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			outside.add(intent);
			return;
		}
		Activity top = top();
		if (top != null && top.getClass().getName().equals(component.getClassName()) && singleTop(component, intent)) {
			activities.get(activities.size() - 1).controller.newIntent(intent);
			return;
		}
		if (top != null && !top.isFinishing()) {
			activities.get(activities.size() - 1).controller.pause().stop();
		}
		try {
			Started started = new Started();
			started.caller = caller;
			started.requestCode = requestCode;
			started.intent = intent;
			started.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent);
			activities.add(started);
			report();
			started.controller.setup();
			// the window of a new activity gets focus, as on a device
			started.controller.windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean singleTop(ComponentName component, Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			return true;
		}
		try {
			ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
			return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Destroys finished activities, hands their results back and resumes the new top. */
	private boolean settle() {
		boolean any = false;
		for (int i = activities.size() - 1; i >= 0; i--) {
			Started s = activities.get(i);
			if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
				boolean wasTop = i == activities.size() - 1;
				activities.remove(i);
				if (!s.controller.get().isDestroyed()) {
					if (wasTop) {
						s.controller.pause();
					}
					s.controller.stop().destroy();
				}
				if (s.requestCode >= 0 && s.caller != null && activities.contains(s.caller)) {
					ShadowActivity finished = shadowOf(s.controller.get());
					shadowOf(s.caller.controller.get()).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
				}
				if (wasTop && !activities.isEmpty()) {
					Activity newTop = top();
					if (!newTop.isFinishing()) {
						activities.get(activities.size() - 1).controller.restart().resume();
					}
				}
				any = true;
				report();
			}
		}
		return any;
	}

	private void report() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (top() != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top().getComponentName();
			task.baseActivity = activities.get(0).controller.get().getComponentName();
			task.numActivities = activities.size();
			tasks.add(task);
		}
		shadowOf(am).setTasks(tasks);
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			info.started = true;
			running.add(info);
		}
		shadowOf(am).setServices(running);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
