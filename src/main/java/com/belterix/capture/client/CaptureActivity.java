/*
 * Runs a camera scanning screen. The camera is opened in onResume and released in onPause, and the
 * preview starts only once both the camera and the preview surface exist, whichever arrives
 * second. Frames are requested one at a time through a one-shot preview callback. Each frame is
 * decoded with zxing, and a miss requests the next frame. A decoded text is stored on the
 * application object. The screen then either returns it with RESULT_SCAN or posts it to the server
 * and opens a room list or a detail screen depending on the JSON reply. A failed or empty lookup
 * re-arms scanning.
 */
package com.belterix.capture.client;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.ConstantUrl;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.capture.client.model.CaptureEquip;
import com.belterix.capture.client.model.CaptureResuleFj;
import com.belterix.capture.client.model.CaptureResuleZc;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码/条码：相机预览，逐帧用 zxing 解码。
 * key_capture_type 为 false（网页调用）：结果放进 GlobalShared.displayContents，setResult(100) 后返回；
 * 为 true：按编码查询资产，单个资产打开 PropertyDetailActivity，房间打开 CaptureRoomActivity。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** PhoneGapEngine 按这个 resultCode 取扫描结果 */
	public static final int RESULT_SCAN = 100;

	/**
	 * Set in onResume and cleared in onPause. Null means no camera is held.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tracks whether the preview surface exists, so onResume starts the preview only if
	 * surfaceCreated has already run.
	 */
	private boolean hasSurface = false;
	private boolean isQuery; // true 时查询资产
	/**
	 * One reader shared by all frames; it is reset after every decode attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.capture_scan);
		// A missing extra defaults to false, which means the result is simply returned to the
		// caller.
		isQuery = getIntent().getBooleanExtra(Constant.KEY_CAPTURE_TYPE, false);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open throws RuntimeException when the camera is unavailable and returns null when
		// there is no back-facing camera. Both cases end the screen with a toast.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			IMToast.getInstance(context).showToast("无法打开相机");
			finish();
			return;
		}
		// This rotates only what is displayed. The bytes passed to onPreviewFrame keep the sensor
		// orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when supported. Otherwise the camera's default focus mode
		// stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// If the surface already exists, for example when returning to this screen, the preview
		// starts now; otherwise surfaceCreated starts it.
		if (hasSurface) {
			startPreview();
		}
		// Requests only the next frame. onPreviewFrame re-arms it after a miss, so at most one
		// decode runs per request.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		// The callback is cleared and the preview stopped before release. Releasing here is what
		// lets the next onResume open the camera again.
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// A failure to attach the surface is only logged, which leaves the screen without a
			// preview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface may appear before or after the camera opens; whichever comes second starts
		// the preview.
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 一帧预览（NV21），解不出就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The reader uses the first width*height bytes, which form the NV21 Y plane. The crop
		// covers the whole frame; for example, 1280x720 reads 921600 bytes. Horizontal flip is
		// off.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// MultiFormatReader.decode declares only NotFoundException. After a hit no new
			// callback is requested, so scanning pauses while the result is handled.
			onScanned(text);
		} catch (NotFoundException e) {
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Runs after both a hit and a miss, so the next frame starts from a clean reader.
			reader.reset();
		}
	}

	private void onScanned(String text) {
		((GlobalShared) getApplication()).displayContents = text;
		if (!isQuery) {
			setResult(RESULT_SCAN);
			finish();
			return;
		}
		queryAsset(text);
	}

	/** 按编码查资产：value 是数组为房间下的设备，是对象为单个资产 */
	private void queryAsset(final String code) {
		// The progress dialog stays up until either listener runs; both hide it first.
		ProgressDialogView(true);
		Map<String, String> params = new HashMap<String, String>();
		// The scanned text is sent as the lsh form field, the same key that CaptureEquip uses.
		params.put("lsh", code);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(CommonUtils.getInstance(context).getServerURl()
				+ ConstantUrl.CAPTURE_SUBMIT, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				ProgressDialogView(false);
				Gson gson = new Gson();
				JsonElement value = null;
				try {
					// The reply is parsed twice: first loosely, to inspect the type of value, then
					// into the matching typed wrapper. A malformed reply leaves value null and
					// falls into the not-found branch.
					JsonObject obj = gson.fromJson(s, JsonObject.class);
					if (obj != null) {
						value = obj.get("value");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				Intent intent;
				// For example, {"value":[{...},{...}]} opens CaptureRoomActivity with two items.
				// An empty array, a primitive or a missing value all go to the not-found branch.
				if (value != null && value.isJsonArray() && value.getAsJsonArray().size() > 0) {
					List<CaptureEquip> list = gson.fromJson(s, CaptureResuleFj.class).getValue();
					intent = new Intent(context, CaptureRoomActivity.class);
					// Copied into an ArrayList so it can be put as a Serializable extra.
					intent.putExtra("list", new ArrayList<CaptureEquip>(list));
				} else if (value != null && value.isJsonObject()) {
					intent = new Intent(context, PropertyDetailActivity.class);
					intent.putExtra("captureequip", gson.fromJson(s, CaptureResuleZc.class).getValue());
				} else {
					IMToast.getInstance(context).showToast("设备不存在");
					// Re-arms the one-shot callback so the user can scan again without leaving the
					// screen.
					rescan();
					return;
				}
				// Both result screens also get the scanned code under "code". Finishing afterwards
				// removes this scanner from the back stack.
				intent.putExtra("code", code);
				startActivity(intent);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast(R.string.network_connect_error);
				rescan();
			}
		}), SettingChildActivity.class.getName());
	}

	/**
	 * Does nothing if the camera was released meanwhile, for example when the screen paused while
	 * the request was pending.
	 */
	private void rescan() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}
}
