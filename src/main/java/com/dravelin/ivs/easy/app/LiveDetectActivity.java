/*
 * Runs a camera liveness check as a full-screen activity. It reads launch extras into a license,
 * an action sequence and face-quality limits, builds a LiveCamera, and on each resume hands it the
 * ActionConfig list built from the digit string. The camera reports back through the LiveCallback
 * methods: beginAction plays a sound and shows an animated prompt with a countdown ring, endAction
 * moves on or fails on timeout, and update shows face tips and ends the session on the verdict.
 * Every exit is gated by the shared finished flag, so only the first outcome sets the result and
 * calls finish.
 */
package com.dravelin.ivs.easy.app;

import app.player.ResourcePlayer;
import app.player.ResourceUtils;
import app.player.ScreenHelper;
import util.ScreenUtils;
import app.player.ValueUtils;
import notch.NotchDetector.NotchInfo;
import notch.NotchDetector.NotchListener;
import notch.NotchHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionConfig;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.FaceQuality;
import com.dravelin.ivs.alg.FaceType;
import com.dravelin.ivs.alg.LiveConfig;
import com.dravelin.ivs.alg.LiveException;
import com.dravelin.ivs.alg.LiveStatus;
import com.dravelin.ivs.camera.CameraConfig;
import com.dravelin.ivs.camera.LiveCallback;
import com.dravelin.ivs.camera.LiveCamera;
import com.dravelin.ivs.camera.MLiveView;
import com.dravelin.ivs.easy.view.RoundProgressBarView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LiveDetectActivity extends Activity implements LiveCallback {

	private static final String TAG = "LiveDetectActivity";

	/**
	 * Only sets the player volume in initSoundPlayer, to 0.8 when true and 0 when false; the
	 * default from the intent is true.
	 */
	private boolean openSound;



	/**
	 * Taken from the "license" extra, or read from the bundled asset in initCamera when that extra
	 * is absent.
	 */
	private String license;
	private boolean isCameraBack;
	private LiveConfig liveConfig;

	private LiveCamera liveCamera;
	/**
	 * Set by the first finish path so that later callbacks, the back button or onPause cannot
	 * overwrite the result; onResume clears it again.
	 */
	private boolean finished;


	private ResourcePlayer resourcePlayer;

	private TextView tipText;
	private TextView remindText;

	private ImageView actionAnimView;

	private final String[] PERMISSIONS = {Manifest.permission.CAMERA};

	/**
	 * Time of the last tip change, used by showFaceTip to allow at most one change per 500 ms.
	 */
	private long lastTipTime = 0;
	/**
	 * True from the permission request until onRequestPermissionsResult, whether or not the
	 * permission was granted.
	 */
	private boolean permissionPending;

	private ImageView guiderImageView;
	/**
	 * Written by the notch listener in initNotch and read by adjustForFold to pick the shift
	 * amount.
	 */
	private boolean isNotchScreen = false;
	private int notchHeight = 0;
    private NotchHelper notchHelper= NotchHelper.getInstance();
	private float originalBrightness;


	private RoundProgressBarView progressBar;
	private Thread progressThread;
	/**
	 * Loop condition of the progress thread; endAction also reads it to decide whether a timeout
	 * ends the session.
	 */
	private boolean progressRunning;


	/**
	 * In seconds. It becomes actionTimeout * 1000 ms per action, and the same number is the ms
	 * delay per ring step, so 8 gives about 8 s over the 1000 steps.
	 */
	private int actionTimeout = 8;
	private int progress = 0;
	private int progressStepDelay = 0;
	/**
	 * Each character is a digit used as an index into Action.values(); "1" is used when the extra
	 * is empty.
	 */
	private String actionList;
	/**
	 * Action of the last configured step; endAction compares against it to show the final text
	 * instead of the next-action text.
	 */
	private Action lastAction;

	/**
	 * The steps depend on order: readIntent fills the license, camera side and liveConfig that
	 * initCamera uses, and initCamera must run before initViews because initPreview attaches the
	 * camera preview only when liveCamera exists. Checking the permission last sets
	 * permissionPending before the first onResume.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(ResourceUtils.getResId(this, "layout", "activity_livedetect"));


        new ScreenHelper(this);
		// Saved so that onPause can put the window brightness back after the "screenBright"
		// override.
		originalBrightness = ScreenUtils.getBrightness(this);

        this.readIntent();
		this.initCamera();
		this.initViews();
		this.initSoundPlayer();
		this.checkCameraPermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera and clears the field so no later call reaches a destroyed instance.
		if (liveCamera != null) {
			liveCamera.destroy();
			liveCamera = null;
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera permission dialog pauses the screen; detection starts once it has answered.
		if (permissionPending) {
			return;
		}
		// Any pause outside a permission request ends the session: the camera stops, brightness
		// and sound are released, and if no outcome was set yet the result becomes RESULT_CANCELED
		// with no data.
		if (liveCamera != null) {
			liveCamera.stopLive();
		}

		ScreenUtils.setBrightness(this, originalBrightness);

		this.releaseSoundPlayer();

		if (!finished) {
			finished = true;
			stopProgress();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// A missing or zero "screenBright" extra leaves the current brightness.
		float screenBright = intent.getFloatExtra("screenBright", 0f);
		if (screenBright > 0) {
			ScreenUtils.setBrightness(this, screenBright);
		}
		finished = false;

		// liveCamera stays null if the license could not be read or LiveCamera construction
		// failed, and then no live session starts; nor does one while the permission is asked.
		if (liveCamera != null && !permissionPending) {
			try {
				ArrayList<ActionConfig> actionConfigs = buildActionConfigs();
				// The list is rebuilt on every resume, and lastAction is taken from its final
				// entry; e.g. "123" makes lastAction Action.values()[3].
				lastAction = actionConfigs.get(actionConfigs.size() - 1).action;
				liveCamera.startLive(actionConfigs, this);
			} catch (LiveException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				// Reached when a character of actionList cannot be mapped to an action or
				// startLive throws; the session ends with code 11.
				finishWithError(11);
			}
		}
	}

	/**
	 * 核心回调
	 */
	@Override
	public void update(FaceQuality quality, LiveStatus liveStatus) {
		// Every frame updates the tip, throttled in showFaceTip. In the Check state more than one
		// face ends with code 6, no face with 5 and a discontinuous face with 7; any other Check
		// frame keeps going. Good ends with success and NotSure with code 8, each after stopping
		// the live session.
		showFaceTip(quality.faceType);

		if (liveStatus == LiveStatus.Check) {
			if (quality.faceNum > 1) {
				if (liveCamera != null){
					liveCamera.stopLive();
				}
				finishWithError(6);
			} else if (quality.faceNum == 0) {
				if (liveCamera != null){
					liveCamera.stopLive();
				}
				finishWithError(5);
			} else if (quality.faceType == FaceType.HS_FACE_TYPE_DISCONTINUOUS) {
				if (liveCamera != null){
					liveCamera.stopLive();
				}
				finishWithError(7);
			}

		} else if (liveStatus == LiveStatus.Good) {
			if (liveCamera != null){
				liveCamera.stopLive();
			}
			finishWithSuccess(quality);
		} else if (liveStatus == LiveStatus.NotSure) {
			if (liveCamera != null){
				liveCamera.stopLive();
			}
			finishWithError(8);
		}
	}

	/**
	 * 初始化语音播放器
	 */
	private void initSoundPlayer() {
		// Sound off is done by volume 0 rather than by skipping the player, so showActionSound can
		// always call play.
		resourcePlayer = new ResourcePlayer(this);
		float volume = openSound ? 0.8f : 0f;
		resourcePlayer.setVolume(volume);
	}

	/**
	 * 释放语音播放器
	 */
	private void releaseSoundPlayer() {
		// Asks the player to stop and drops the reference; a new player is only made in onCreate.
		if (resourcePlayer != null) {
			resourcePlayer.requestStop();
			resourcePlayer = null;
		}
	}

	/**
	 * 读取启动参数
	 *
	 * 也可以自定义SDK的检测参数
	 */
	private void readIntent() {
		// All values are read once in onCreate. Defaults: sound on, front camera, 8 s per action,
		// face size 80 to 160, occlusion and mask checks on, mouth-close check off. The four
		// paddings are fixed at 30 and cannot be set from the intent.
		Intent intent = getIntent();

		license = intent.getStringExtra("license");
		openSound = intent.getBooleanExtra("openSound", true);
		isCameraBack = intent.getBooleanExtra("isCameraBack", false);
		actionTimeout = intent.getIntExtra("actionTimeout", 8);
		String actions = intent.getStringExtra("actionList");


		if (ValueUtils.isNotEmpty(actions)) {
			this.actionList = actions;
		} else {
			this.actionList = "1";
		}


		liveConfig = new LiveConfig();
		liveConfig.minFaceSize = intent.getIntExtra("minFaceSize", 80);
		liveConfig.maxFaceSize = intent.getIntExtra("maxFaceSize", 160);
		liveConfig.checkOcclusion = intent.getBooleanExtra("checkOcclusion", true);//检测遮挡
		liveConfig.checkMaskWear = intent.getBooleanExtra("checkMaskWear", true);
		liveConfig.checkMouthClose = intent.getBooleanExtra("closeMouthQuality", false);
		liveConfig.leftPadding = 30;
		liveConfig.topPadding = 30;
		liveConfig.rightPadding = 30;
		liveConfig.bottomPadding = 30;



	}

	/**
	 * Drives the round progress bar from a worker thread over 1000 steps, sleeping
	 * progressStepDelay ms per step. Progress counts 1 to 1001; at 1001 the thread calls
	 * stopProgress itself, which clears progressRunning, so a later Timeout in endAction ends the
	 * session.
	 */
	private void startProgress() {
		final int totalProgress = 1000;
		progress = 0;
		progressStepDelay = actionTimeout; // 超时时间 = actionTimeout * totalProgress
		progressBar.setProgress(progress);
		progressBar.setMaxProgress(totalProgress);
		progressThread = new Thread() {
			@Override
			public void run() {
				while (progressRunning) {
					if (progress > totalProgress) {
						continue;
					}
					progress++;
					if (progressBar != null) {
						progressBar.setProgress(progress);
					}
					if (progressThread != null) {
						try {
							Thread.sleep(progressStepDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (progress == totalProgress + 1) {
						stopProgress();
						break;  // 进度条执行完毕跳出循环
					}
				}
			}
		};
		// Set before start so the loop condition is already true when the thread begins.
		progressRunning = true;
		progressThread.start();
	}

	/**
	 * Only clears the flag and the reference; the thread sees the flag at its next loop check,
	 * after any sleep in progress. Nothing changes when no thread was started.
	 */
	private void stopProgress() {
		if (progressThread != null) {
			progressRunning = false;
			progressThread = null;
		}
	}

	/**
	 * Errors are also returned as RESULT_OK; callers tell the cases apart by "errorCode" and
	 * "errorMessage" inside the "result" bundle. The finished guard makes only the first call
	 * count.
	 */
	private void finishWithError(int errorCode) {
		if (!finished) {
			finished = true;
			stopProgress();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("errorCode", errorCode);
			bundle.putString("errorMessage", getErrorMessage(errorCode));
			intent.putExtra("result", bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Same result shape as errors, with code 0 and the "signImage" string from the final
	 * FaceQuality added.
	 */
	private void finishWithSuccess(FaceQuality quality) {
		if (!finished) {
			finished = true;
			stopProgress();

			String signImage = quality.signImage;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();


			bundle.putInt("errorCode", 0);
			bundle.putString("errorMessage", getErrorMessage(0));
			bundle.putString("signImage", signImage);
			intent.putExtra("result", bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Calls within 500 ms of the last change are ignored, even for the VALID case that hides the
	 * tip. Yaw, pitch and roll share one text, and face types not listed leave the tip as it was.
	 */
	private void showFaceTip(FaceType faceType) {
		if (System.currentTimeMillis() - lastTipTime > 500) {
			if (faceType == FaceType.HS_FACE_TYPE_OUTSIDE) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceOutsideText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_FAR) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceFarText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_CLOSE) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceCloseText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_YAW || faceType == FaceType.HS_FACE_TYPE_PITCH || faceType == FaceType.HS_FACE_TYPE_ROLL) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceYawText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_BLUR) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceBlurText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_MASK) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceMaskText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_LIGHT) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceLightText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_EYE_OCCLUSION) {
				tipText.setText(ResourceUtils.getResId(this, "string", "eyeOcclusionText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_MOUTH_OCCLUSION) {
				tipText.setText(ResourceUtils.getResId(this, "string", "mouthOcclusionText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_NOSE_OCCLUSION) {
				tipText.setText(ResourceUtils.getResId(this, "string", "noseOcclusionText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_DISCONTINUOUS) {
				tipText.setText(ResourceUtils.getResId(this, "string", "faceDiscontinuousText"));
				tipText.setVisibility(View.VISIBLE);
			} else if (faceType == FaceType.HS_FACE_TYPE_VALID) {
				tipText.setVisibility(View.INVISIBLE);
			} 
			
			lastTipTime = System.currentTimeMillis();
		}
	}

	/**
	 * Runtime permission checks exist only from API 23; older devices skip the request and
	 * permissionPending stays false.
	 */
	private void checkCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			permissionPending = true;
			requestPermissions(PERMISSIONS, 0);
		}
	}

	/**
	 * The result is not inspected; detection starts when the activity resumes after the dialog
	 * closes, since onResume only checks permissionPending.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionPending = false;
	}

	/**
	 * The licence label shows when the expiry, as a yyyyMMdd number, minus today's yyyyMMdd is
	 * under 10000, that is within about one year; any failure to read or parse the dates skips the
	 * label.
	 */
	private void initViews() {
		initNotch();
		initPreview();

		try {
			String expireDate = LiveCamera.getExpireDate(license);
			int expire = Integer.parseInt(expireDate) - Integer.parseInt(currentDate()) - 10000;
			if (expire < 0) {
				TextView tv = findViewById(ResourceUtils.getResId(this, "id", "htjc_tv_license"));
				tv.setText(expireDate);
				tv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tipText = findViewById(ResourceUtils.getResId(this, "id", "htjc_tv_tip"));


		guiderImageView = findViewById(ResourceUtils.getResId(this, "id", "htjc_iv_guider"));

		// The cast needs the guider image in the layout to carry an AnimationDrawable; it sits
		// outside the try, and the animation is stopped here.
		guiderAnimation = (AnimationDrawable) guiderImageView.getDrawable();
		guiderAnimation.stop();

		ImageView successView = findViewById(ResourceUtils.getResId(this, "id", "htjc_iv_succeed"));


		// 进度条
		progressBar = findViewById(ResourceUtils.getResId(this, "id", "htjc_progress_bar"));

		ImageView returnImageView = findViewById(ResourceUtils.getResId(this, "id", "htjc_iv_return"));
		// The back button ends the session with code 10 through the same finished guard as the
		// other exits.
		returnImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!finished) {
					finished = true;
					stopProgress();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("errorCode", 10);
					bundle.putString("errorMessage", getErrorMessage(10));
					intent.putExtra("result", bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// 活体提示
		remindText = findViewById(ResourceUtils.getResId(this, "id", "htjc_tv_remind"));
		
		// 活体动作动画展示
		actionAnimView = findViewById(ResourceUtils.getResId(this, "id", "htjc_action_anim"));
	}

	/**
	 * One config per character, in order; e.g. "12" gives two configs, Action.values()[1] then
	 * [2], each with actionTimeout * 1000 ms and a fixed 2000 ms prepare interval. A non-digit or
	 * an index beyond the enum is turned into a LiveException naming the character.
	 */
	private ArrayList<ActionConfig> buildActionConfigs() throws LiveException {
		ArrayList<ActionConfig> actionConfigs = new ArrayList<ActionConfig>();
		for (int i = 0; i < actionList.length(); i++) {
			char action = actionList.charAt(i);
			try {
				int index = Integer.parseInt("" + action);
				Action sdkAction = Action.values()[index];
				ActionConfig config = new ActionConfig();
				config.action = sdkAction;
				config.actionTimeout = actionTimeout * 1000;
				config.prepareInterval = 2000;
				actionConfigs.add(config);
			} catch (Exception e) {
				e.printStackTrace();
				throw new LiveException("sdk can not parse action: " + action);
			}
		}
		return actionConfigs;
	}

	/**
	 * The frame is sized from screen height: width = screenHeight and height = screenHeight * 640
	 * / 480, e.g. 1920 gives 1920 by 2560, matching the 640x480 preview. The top margin puts it
	 * below the header bar. The preview view is added only when the camera was built.
	 */
	private void initPreview() {
		FrameLayout sfvPreview = findViewById(ResourceUtils.getResId(this, "id", "htjc_sfv_preview"));
		RelativeLayout.LayoutParams sfvPreviewParams = (RelativeLayout.LayoutParams) sfvPreview.getLayoutParams();
		int screenHeight = ScreenUtils.getScreenHeight(this);
		sfvPreviewParams.width = screenHeight;
		sfvPreviewParams.height = screenHeight * 640 / 480;
		View barLayout = findViewById(ResourceUtils.getResId(this, "id", "htjc_bar_content"));
		sfvPreviewParams.topMargin = barLayout.getLayoutParams().height;
		sfvPreview.setLayoutParams(sfvPreviewParams);
		if (liveCamera != null) {
			MLiveView preview = liveCamera.getPreview(this);
			preview.showFaceLocation = false;
			sfvPreview.addView(preview);
		}
	}

	/**
	 * Repeats the sizing of initPreview without adding the preview again, for use after
	 * configuration changes.
	 */
	private void adjustPreviewLayout() {
		FrameLayout sfvPreview = findViewById(ResourceUtils.getResId(this, "id", "htjc_sfv_preview"));
		RelativeLayout.LayoutParams sfvPreviewParams = (RelativeLayout.LayoutParams) sfvPreview.getLayoutParams();
		int screenHeight = ScreenUtils.getScreenHeight(this);
		sfvPreviewParams.width = screenHeight;
		sfvPreviewParams.height = screenHeight * 640 / 480;
		View barLayout = findViewById(ResourceUtils.getResId(this, "id", "htjc_bar_content"));
		sfvPreviewParams.topMargin = barLayout.getLayoutParams().height;
		sfvPreview.setLayoutParams(sfvPreviewParams);
	}

	/**
	 * A license passed in the intent wins over the asset. Without either, the method returns with
	 * liveCamera null, so no preview is added and onResume starts nothing.
	 */
	private void initCamera() {
		if (license == null) {
			byte[] licenseBytes = readAssetBytes(this, "Mobile_Live.lic");
			if (licenseBytes == null) {
				Toast.makeText(this, "license is null", Toast.LENGTH_SHORT).show();
				return;
			}
			license = new String(licenseBytes);
		}

		try {
			CameraConfig cameraConfig = new CameraConfig() ;
			// The camera id is a string: "0" for the back camera, "1" for the front.
			cameraConfig.camId = isCameraBack ? "0" : "1";
			cameraConfig.previewWidth = 640;
			cameraConfig.previewHeight = 480;
			liveCamera = new LiveCamera(this, license, cameraConfig);
		} catch (LiveException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			// A constructor failure ends the activity at once with code 2.
			finishWithError(2);
		}
		if (liveCamera != null) {
			liveCamera.setLiveConfig(liveConfig);
		}
	}

	/**
	 * Returns the asset contents, or null when the asset cannot be opened or reports a size of
	 * zero.
	 */
	private static byte[] readAssetBytes(Context context, String assetFileName) {
		try {
			InputStream stream = context.getAssets().open(assetFileName);
			int size = stream.available();
			if (size > 0) {
				byte[] data = new byte[size];
				stream.read(data);
				stream.close();
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Today as yyyyMMdd in the default locale, compared numerically with the licence expiry in
	 * initViews.
	 */
	private String currentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * 定制活体检测的状态描述
	 */
	private String getErrorMessage(int errorCode) {
		// Codes outside 0 to 11 give an empty message. This activity itself sends codes 0, 2, 4,
		// 5, 6, 7, 8, 10 and 11.
		String errorMessage = "";
		switch (errorCode) {
			case 0:
				errorMessage = "活体检测通过";
				break;
			case 1:
				errorMessage = "非活体失败";
				break;
			case 2:
				errorMessage = "SDK初始化失败";
				break;
			case 3:
				errorMessage = "摄像头打开失败";
				break;
			case 4:
				errorMessage = "动作检测超时失败";
				break;
			case 5:
				errorMessage = "检测中无人脸失败";
				break;
			case 6:
				errorMessage = "检测中多人脸失败";
				break;
			case 7:
				errorMessage = "非常规操作";
				break;
			case 8:
				errorMessage = "未采集到活体照片";
				break;
			case 9:
				errorMessage = "视频录制失败";
				break;
			case 10:
				errorMessage = "检测中断退出";
				break;
			case 11:
				errorMessage = "参数设置错误";
				break;
			default:
		}
		return errorMessage;
	}

	/**
	 * Maps each action to a fixed ResourcePlayer index 0 to 5; other actions play nothing. Index
	 * 0, for Idle, is also played by endAction between actions.
	 */
	private void showActionSound(Action action) {
		if (action == Action.Idle) {
			resourcePlayer.play(0);
		} else if (action == Action.Still) {
			resourcePlayer.play(1);
		} else if (action == Action.Nod) {
			resourcePlayer.play(2);
		} else if (action == Action.Shake) {
			resourcePlayer.play(3);
		} else if (action == Action.Blink) {
			resourcePlayer.play(4);
		}else if (action == Action.OpenMouth) {
			resourcePlayer.play(5);
		}
	}

	/**
	 * Each known action sets the reminder text, swaps in its frame animation, starts it and
	 * restarts the progress ring with a fresh delay. Idle changes none of these.
	 */
	private void showActionPrompt(Action action) {
		if (action == Action.Still) {
			remindText.setText(ResourceUtils.getResId(this, "string", "keepStillText"));
			actionAnimView.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "htjc_miaodaianimgaze"));
			AnimationDrawable animation = (AnimationDrawable) actionAnimView.getBackground();
			animation.start();
			startProgress();
		}
		if (action == Action.Nod) {
			remindText.setText(ResourceUtils.getResId(this, "string", "nodHeadText"));
			actionAnimView.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "htjc_miaodaianimnod"));
			AnimationDrawable animation = (AnimationDrawable) actionAnimView.getBackground();
			animation.start();
			startProgress();
		}
		if (action == Action.Shake) {
			remindText.setText(ResourceUtils.getResId(this, "string", "shakeHeadText"));
			actionAnimView.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "htjc_miaodaianimshake"));
			AnimationDrawable animation = (AnimationDrawable) actionAnimView.getBackground();
			animation.start();
			startProgress();
		}
		if (action == Action.Blink) {
			remindText.setText(ResourceUtils.getResId(this, "string", "blinkEyeText"));
			actionAnimView.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "htjc_miaodaianimblink"));
			AnimationDrawable animation = (AnimationDrawable) actionAnimView.getBackground();
			animation.start();
			startProgress();
		}
		if (action == Action.OpenMouth) {
			remindText.setText(ResourceUtils.getResId(this, "string", "openMouthText"));
			actionAnimView.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "htjc_miaodaianimopenmouth"));
			AnimationDrawable animation = (AnimationDrawable) actionAnimView.getBackground();
			animation.start();
			startProgress();
		}
	}

	/**
	 *  针对全面屏刘海屏适配
	 */
    private void initNotch() {
        // Devices without a notch keep the layout as built.
        if (!notchHelper.hasNotch(this)) {
            Log.i(TAG, Build.MODEL + "is not notchScreen device");
            return;
        }

        notchHelper.prepare(this);

        // For each notch rect the header bar grows by rect.bottom and the title's top margin is
        // set to rect.bottom. notchHeight keeps the value from the last rect for later fold
        // changes.
        notchHelper.detect(this, new NotchListener() {
            @Override
            public void onNotchDetected(NotchInfo notchInfo) {
                Log.i(TAG, Build.MODEL + " Is this screen notch? " + notchInfo.hasNotch);
                if (notchInfo.hasNotch) {
                    for (Rect rect : notchInfo.rects) {
                        Log.i(TAG, Build.MODEL + " notch screen Rect =  " + rect.toShortString());
						LinearLayout headBarLayout = findViewById(ResourceUtils.getResId(LiveDetectActivity.this, "id", "htjc_bar_content"));
						LinearLayout.LayoutParams headBarParams = (LinearLayout.LayoutParams) headBarLayout.getLayoutParams();
						headBarParams.height += rect.bottom;
						headBarLayout.setLayoutParams(headBarParams);
						RelativeLayout barTitleLayout = findViewById(ResourceUtils.getResId(LiveDetectActivity.this, "id", "htjc_bar_title"));
						LinearLayout.LayoutParams barTitleParams = (LinearLayout.LayoutParams) barTitleLayout.getLayoutParams();
						barTitleParams.topMargin = rect.bottom;
						barTitleLayout.setLayoutParams(barTitleParams);

                        isNotchScreen = true;
                        notchHeight = rect.bottom;
                    }
                }
            }
        });
    }

	/**
	 * Shifts the header height and title margin up or down, adding when folded and subtracting
	 * when not. Notch devices shift by notchHeight; others shift by 126 only when the model name
	 * contains "TET-AN" and by 0 otherwise.
	 */
	private void adjustForFold(boolean isFold) {
		LinearLayout headBarLayout = findViewById(ResourceUtils.getResId(this, "id", "htjc_bar_content"));
		LinearLayout.LayoutParams headBarParams = (LinearLayout.LayoutParams) headBarLayout.getLayoutParams();
		if (isNotchScreen) {
			Log.i(TAG, Build.MODEL + " isNotchScreen and isFold = " + isFold);
			if (isFold) {
				headBarParams.height += notchHeight;
				headBarLayout.setLayoutParams(headBarParams);
				RelativeLayout barTitleLayout = findViewById(ResourceUtils.getResId(LiveDetectActivity.this, "id", "htjc_bar_title"));
				LinearLayout.LayoutParams barTitleParams = (LinearLayout.LayoutParams) barTitleLayout.getLayoutParams();
				barTitleParams.topMargin += notchHeight;
				barTitleLayout.setLayoutParams(barTitleParams);
			} else {
				headBarParams.height -= notchHeight;
				headBarLayout.setLayoutParams(headBarParams);
				RelativeLayout barTitleLayout = findViewById(ResourceUtils.getResId(LiveDetectActivity.this, "id", "htjc_bar_title"));
				LinearLayout.LayoutParams barTitleParams = (LinearLayout.LayoutParams) barTitleLayout.getLayoutParams();
				barTitleParams.topMargin -= notchHeight;
				barTitleLayout.setLayoutParams(barTitleParams);
			}
		} else {
			int foldHeight = 0;
			if(Build.MODEL.toUpperCase().contains("TET-AN")) foldHeight = 126;
			Log.i(TAG, Build.MODEL + " is notNotchScreen and isFold = " + isFold);
			if (isFold) {
				headBarParams.height += foldHeight;
				headBarLayout.setLayoutParams(headBarParams);
				RelativeLayout barTitleLayout = findViewById(ResourceUtils.getResId(LiveDetectActivity.this, "id", "htjc_bar_title"));
				LinearLayout.LayoutParams barTitleParams = (LinearLayout.LayoutParams) barTitleLayout.getLayoutParams();
				barTitleParams.topMargin += foldHeight;
				barTitleLayout.setLayoutParams(barTitleParams);
			} else {
				headBarParams.height -= foldHeight;
				headBarLayout.setLayoutParams(headBarParams);
				RelativeLayout barTitleLayout = findViewById(ResourceUtils.getResId(LiveDetectActivity.this, "id", "htjc_bar_title"));
				LinearLayout.LayoutParams barTitleParams = (LinearLayout.LayoutParams) barTitleLayout.getLayoutParams();
				barTitleParams.topMargin -= foldHeight;
				barTitleLayout.setLayoutParams(barTitleParams);
			}
		}
	}

	/**
	 * A height to width ratio in dp above 2 counts as folded; e.g. 900 / 400 = 2.25 is folded and
	 * 700 / 600 is not. The preview is then resized for the new screen height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp:" + newConfig.screenWidthDp);
		Log.i(TAG, "screenHeight:" + ScreenUtils.getScreenHeight(this) + ", screenWidth:" + ScreenUtils.getScreenWidth(this));
		float ratio = (float) newConfig.screenHeightDp / newConfig.screenWidthDp;
		boolean isFold = ratio > 2;
		adjustForFold(isFold);
		adjustPreviewLayout();
	}

	/**
	 * Set in initViews from the guider image and stopped there.
	 */
	AnimationDrawable guiderAnimation = null;




	/**
	 * Called at the start of each action: the voice prompt first, then text, animation and
	 * progress ring.
	 */
	@Override
	public void beginAction(Action action) {
		showActionSound(action);
		showActionPrompt(action);
	}

	/**
	 * On Pass the ring delay drops to 0, so the running ring finishes at once; the next
	 * beginAction restarts it at full delay. Any action equal to lastAction shows the final text,
	 * even if it also appears earlier in the list. A Timeout ends with code 4 only when the ring
	 * has already stopped; while the ring still runs it is ignored here.
	 */
	@Override
	public void endAction(Action action, ActionStatus actionStatus) {
		if (actionStatus == ActionStatus.Pass) {
			resetProgressDelay();
			if (action == lastAction) {
				remindText.setText(ResourceUtils.getResId(this, "string", "liveDetectText"));
			} else {
				remindText.setText(ResourceUtils.getResId(this, "string", "goodNextText"));
				showActionSound(Action.Idle);
			}
		} else if (actionStatus == ActionStatus.Timeout) {
			if (!progressRunning) {
				if (liveCamera != null) {
					liveCamera.stopLive();
				}
				finishWithError(4);
			}
		}
	}

	/**
	 * A delay of 0 makes the progress thread's sleep return at once, so it reaches step 1001
	 * quickly and stops itself.
	 */
	private void resetProgressDelay() {
		progressStepDelay = 0;
	}
}
