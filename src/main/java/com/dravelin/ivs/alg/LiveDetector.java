/*
 * Runs camera-frame liveness detection through a native library and steps the user through a
 * configured sequence of actions. The constructor prepares model files, checks the device, reads
 * preferences, initialises the library and binds a Handler to the main looper. startActions
 * validates the list and starts a DetectThread. pushFrame hands the newest frame to that thread,
 * which converts it to RGB, detects, and posts status and action messages. handleMessage receives
 * those messages on the main thread and forwards them to LiveCallback2. On a pass, the captured
 * image becomes a JPEG and is wrapped in JSON with the score and version, then DESede-encrypted.
 */
package com.dravelin.ivs.alg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravelin.live.vl.sdk.THIDFaceLiveResult;
import com.dravelin.live.vl.sdk.THIDLiveDetectLibrary;
import com.dravelin.live.vl.sdk.THIDLiveParam;
import com.sun.jna.ptr.IntByReference;

import hookdetect.LiveCallback2;
import hookdetect.RootHookDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler.Callback lets the detection thread post results that are delivered on the main thread.
 * callback is therefore only invoked from the UI thread.
 */
public class LiveDetector implements Handler.Callback {
    private static final String TAG = "siv";
    private LiveCallback2 callback = null;
    private boolean initialized = false;
    private DetectThread detectThread = null;
    /**
     * Read by the detection loop on each pass. Clearing it in stop is what ends that loop.
     */
    private volatile boolean running = false;
    private Handler handler;
    /**
     * When non-null, every passing capture is also written here as a JPEG.
     */
    private String saveFolder;
    /**
     * Copied unchanged into the encrypted result JSON as "part".
     */
    private float localPercent;

    /**
     * Leaves initialized false and handler null, so pushFrame returns immediately on such an
     * instance.
     */
    protected LiveDetector() {}

    public LiveDetector(Context context, String licStr) throws LiveException {
        Log.i(TAG, "SDKInfo = " + getSdkInfo());
        // The models are copied into a "sdkdata" folder under the external cache, and this path is
        // given to the library's init.
        String modelFile = context.getExternalCacheDir().getPath() + File.separator + "sdkdata";
        try {
            // copyAssets skips files that already exist, so later constructions only copy files
            // that are missing.
            copyAssets(context, "model", modelFile);
        } catch (Exception e) {
            throw new LiveException("copy models failed, please check storage permission");
        }
        //应用安全检测
        if (!RootHookDetector.isDeviceSafe(context)) {
            throw new LiveException("the device is unsafe");
        }
        // Preference defaults are no save folder, a local percent of 0.7 and no log folder.
        saveFolder = PreferenceManager.getDefaultSharedPreferences(context).getString("HSFaceLiveSaveFolder", null);
        localPercent = PreferenceManager.getDefaultSharedPreferences(context).getFloat("HSFaceLiveLocalPercent", 0.7f);
        String logFolder = PreferenceManager.getDefaultSharedPreferences(context).getString("HSFaceLiveLogPath", null);
        int ret = THIDLiveDetectLibrary.INSTANCE.init(modelFile, licStr, "android-server", 20230105, logFolder);
        Log.i(TAG, "liveInit = " + ret + logFolder);
        // Any nonzero init code is thrown as a LiveException carrying that code.
        if (ret != 0) {
            throw new LiveException(ret);
        }
        initialized = true;
        // Pushes the built-in defaults so the library has parameters before the first frame.
        applyConfig(null);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static String getVersion() {
        return "3.2.22-s";
    }

    public static String getSdkInfo() {
        return "android-server-D20230105-" + "V" + getVersion();
    }

    /**
     * checkLicExpire writes its result into nRet, which starts at 0. That integer is returned as a
     * decimal string.
     */
    public static String  checkLicense(String licStr) {
        IntByReference nRet = new IntByReference(0);
        THIDLiveDetectLibrary.INSTANCE.checkLicExpire(licStr, nRet);
        return String.valueOf(nRet.getValue());
    }

    /**
     * A non-empty list must not contain Idle, and its last entry must be Still, because indexStill
     * keeps the last Still found. [Blink, Still] passes, while [Still, Blink] fails with "at
     * last". A null or empty list skips these checks, and DetectThread falls back to a single
     * default Still.
     */
    public void startActions(ArrayList<ActionConfig> actionList, LiveCallback2 liveCallback) throws LiveException {
        if (actionList != null && actionList.size() != 0) {
            int indexStill = -1;
            for (int i = 0; i < actionList.size(); i++) {
                Action action = actionList.get(i).action;
                if (action == Action.Idle)
                    throw new LiveException("sdk not support action: " + Action.Idle);
                if (action == Action.Still) {
                    indexStill = i;
                }
            }
            if (indexStill == -1) {
                throw new LiveException("you should set action " + Action.Still);
            }
            if (indexStill != (actionList.size() - 1)) {
                throw new LiveException("you should set action " + Action.Still + " at last");
            }
        }
        // running is set before the thread starts; otherwise run would see false and exit at once.
        running = true;
        callback = liveCallback;
        // Clears library state left from an earlier session before new frames arrive.
        THIDLiveDetectLibrary.INSTANCE.reset();
        detectThread = new DetectThread();
        detectThread.setActions(actionList);
        detectThread.start();

    }

    /**
     * running is cleared first so the loop can end. callback is nulled so messages still queued on
     * the main thread are dropped in handleMessage. The native reset comes only after the thread
     * has been joined.
     */
    public void stop() {
        running = false;
        callback = null;
        stopThread();
        THIDLiveDetectLibrary.INSTANCE.reset();
    }

    /**
     * Sizes and paddings are taken from config only when positive. maxFaceSize is taken only when
     * it is greater than config.minFaceSize, and the flags always override. Example: minFaceSize 0
     * with maxFaceSize 200 gives 80 and 200; minFaceSize 100 with maxFaceSize 90 gives 100 and
     * 160.
     */
    public void applyConfig(LiveConfig config) {
        int minFace = 80;
        int maxFace = 160;
        int leftPadding = 30;
        int rightPadding = 30;
        int topPadding = 30;
        int bottomPadding = 30;
        int checkMaskWear = 1;
        int checkOcclusion = 1;
        int checkMouthClose = 0;
        if (config != null) {
            minFace = config.minFaceSize > 0 ? config.minFaceSize : minFace;
            maxFace = config.maxFaceSize > config.minFaceSize ? config.maxFaceSize : maxFace;
            leftPadding = config.leftPadding > 0 ? config.leftPadding : leftPadding;
            rightPadding = config.rightPadding > 0 ? config.rightPadding : rightPadding;
            topPadding = config.topPadding > 0 ? config.topPadding : topPadding;
            bottomPadding = config.bottomPadding > 0 ? config.bottomPadding : bottomPadding;
            checkMaskWear = config.checkMaskWear ? 1 : 0;
            checkOcclusion = config.checkOcclusion ? 1 : 0;
            checkMouthClose = config.checkMouthClose ? 1 : 0;
        }
        // The paddings are passed in left, top, right, bottom order, which differs from the order
        // of the locals above.
        THIDLiveParam param = new THIDLiveParam(
                checkMaskWear,
                checkOcclusion,
                checkMouthClose,
                minFace,
                maxFace,
                leftPadding,
                topPadding,
                rightPadding,
                bottomPadding);
        THIDLiveDetectLibrary.INSTANCE.setLiveParam(param);
    }

    /**
     * 推送图像数据
     *
     * @param rotation  旋转角度
     */
    public void pushFrame(byte[] frame, int width, int height, int rotation, int format, boolean mirrored) {
        // Frames are dropped until init has succeeded, and whenever no detection thread exists,
        // such as before startActions or after stop.
        if (!initialized) {
            return;
        }
        if (detectThread != null) {
            detectThread.pushFrame(frame, width, height, rotation, format, mirrored);
        }
    }

    public void release() {
        stop();
        // stop has already joined the thread, so no liveDetectFrame call is running when uninit is
        // called.
        THIDLiveDetectLibrary.INSTANCE.uninit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 1 is a status update, with arg1 holding a LiveStatus ordinal; 2 is the start of
        // an action; 3 is the end of an action, with arg1 decoded by toActionStatus.
        switch (msg.what) {
            case 1:
                FaceQuality faceQuality = (FaceQuality) msg.obj;
                LiveStatus liveStatus = toLiveStatus(msg.arg1);
                if (callback != null)
                    callback.update(faceQuality, liveStatus);
                break;
            case 2:
                if (callback != null)
                    callback.beginAction((Action) msg.obj);
                break;
            case 3:
                Action action = (Action) msg.obj;
                ActionStatus actionStatus = toActionStatus(msg.arg1);
                if (callback != null)
                    callback.endAction(action, actionStatus);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Action codes in this state machine are 0 for the prepare phase, 1 to 5 for the actions that
     * toAction maps, and 6 for the end phase after the last action. actionIndex stays -1 until the
     * first action begins.
     */
    private class DetectThread extends Thread {
        /**
         * Built from Action ordinals but read as the library's action codes. Each ordinal must
         * therefore equal the code that toAction maps back and must be a single digit.
         */
        private int[] actionSequence;
        private int actionIndex = -1;
        private ActionConfig stillConfig;
        private ActionConfig nodConfig;
        private ActionConfig shakeConfig;
        private ActionConfig blinkConfig;
        private ActionConfig mouthConfig;
        private int currentPrepareAction;   //当前处于prepare的动作
        private int currentAction;      //当前正在检测的动作
        private boolean prepared = false;
        /**
         * Shared with the camera thread that calls pushFrame; every access synchronizes on the
         * buffer itself.
         */
        private final FrameBuffer frameBuffer;
        private volatile boolean frameReady = false;
        private boolean stopped = false;
        private long actionStartTime = 0L;
        private int validFaceCount = 0;

        public DetectThread() {
            setActions(null);   //初始化默认动作
            frameBuffer = new FrameBuffer();
        }

        /**
         * The result is in milliseconds and is compared with a System.currentTimeMillis
         * difference. Codes 0 and 6 fall back to 1000.
         */
        private int prepareIntervalOf(int action) {
            if (action == 1) {
                return stillConfig.prepareInterval;
            } else if (action == 2) {
                return nodConfig.prepareInterval;
            } else if (action == 3) {
                return shakeConfig.prepareInterval;
            } else if (action == 4) {
                return blinkConfig.prepareInterval;
            } else if (action == 5) {
                return mouthConfig.prepareInterval;
            }
            return 1000;
        }

        /**
         * Codes 0 and 6 fall back to 8000 ms. In the end phase, code 6 uses this fallback.
         */
        private int actionTimeoutOf(int action) {
            if (action == 1) {
                return stillConfig.actionTimeout;
            } else if (action == 2) {
                return nodConfig.actionTimeout;
            } else if (action == 3) {
                return shakeConfig.actionTimeout;
            } else if (action == 4) {
                return blinkConfig.actionTimeout;
            } else if (action == 5) {
                return mouthConfig.actionTimeout;
            }
            return 8000;
        }

        /**
         * currentAction is passed to the library, so it receives 0 while preparing and 6 after the
         * last action. Each liveState posts one status message. States 1 and 2 produce an
         * encrypted capture and differ only in the saved file's suffix. State 3 reports NotSure.
         * Every path then updates the action state.
         */
        private void detectFrame(byte[] frameData, int frameWidth, int frameHeight) {
            THIDFaceLiveResult result = new THIDFaceLiveResult();
            FaceQuality faceQuality = new FaceQuality();
            THIDLiveDetectLibrary.INSTANCE.liveDetectFrame(frameData, frameWidth, frameHeight, currentAction, result);
            //fill in face quality
            faceQuality.faceType = toFaceType(result.faceInspector.faceType);
            // Chained assignment: faceNum is also kept in a local for the check below.
            int faceNum = faceQuality.faceNum = result.faceInspector.faceNum;
            faceQuality.x = result.faceInspector.faceRect.x;
            faceQuality.y = result.faceInspector.faceRect.y;
            faceQuality.width = result.faceInspector.faceRect.width;
            faceQuality.height = result.faceInspector.faceRect.height;

            //handle liveness detect pass event
            if (result.liveState == 0) {  //检测中
                if (faceNum > 0) {
                    // frameData is already RGB after run converts it, so toBitmap can read it
                    // directly.
                    Bitmap bitmap = toBitmap(frameData, frameWidth, frameHeight);
                    faceQuality.faceImage = bitmap;
                }
                // Status stays None until the first action has begun, because prepared only turns
                // true at that point.
                LiveStatus liveStatus = prepared ? LiveStatus.Check : LiveStatus.None;
                Message message = handler.obtainMessage();
                message.obj = faceQuality;
                message.what = 1;
                message.arg1 = liveStatus.ordinal();
                handler.sendMessage(message);
            } else if (result.liveState == 1) {  //活体通过
                // Resets the library so the next frame starts a fresh detection.
                THIDLiveDetectLibrary.INSTANCE.reset();
                // Copies width*height*3 bytes from the native result pointer. For 480x640 that is
                // 921600 bytes.
                byte[] RGBBuf = result.data.getByteArray(0L, result.width * result.height * 3);
                Bitmap bitmap = toBitmap(RGBBuf, result.width, result.height);
                faceQuality.faceImage = bitmap;
                byte[] jpeg = compressJpeg(bitmap, 80);
                // Returns null when JPEG compression failed, and signImage is then null.
                String signImage = buildLiveResult(jpeg, result.liveScore);
                faceQuality.signImage = signImage;
                if (saveFolder != null)
                    saveFile(jpeg, saveFolder + File.separator + String.format(Locale.getDefault(), "%s-%f-0.jpg", timestamp(), result.liveScore));
                Message message = handler.obtainMessage();
                message.obj = faceQuality;
                message.what = 1;
                message.arg1 = LiveStatus.Good.ordinal();
                handler.sendMessage(message);
            } else if (result.liveState == 2) {  //活体通过
                THIDLiveDetectLibrary.INSTANCE.reset();
                byte[] RGBBuf = result.data.getByteArray(0L, result.width * result.height * 3);
                Bitmap bitmap = toBitmap(RGBBuf, result.width, result.height);
                faceQuality.faceImage = bitmap;
                byte[] jpeg = compressJpeg(bitmap, 80);
                String signImage = buildLiveResult(jpeg, result.liveScore);
                faceQuality.signImage = signImage;
                if (saveFolder != null)
                    saveFile(jpeg, saveFolder + File.separator + String.format(Locale.getDefault(), "%s-%f-1.jpg", timestamp(), result.liveScore));
                Message message = handler.obtainMessage();
                message.obj = faceQuality;
                message.what = 1;
                message.arg1 = LiveStatus.Good.ordinal();
                handler.sendMessage(message);
            } else if (result.liveState == 3) {  //结果不确定
                // Resets the library so the next frame starts a fresh detection.
                THIDLiveDetectLibrary.INSTANCE.reset();
                if (faceQuality.faceNum > 0) {
                    faceQuality.faceImage = toBitmap(frameData, frameWidth, frameHeight);
                }
                Message message = handler.obtainMessage();
                message.obj = faceQuality;
                message.what = 1;
                message.arg1 = LiveStatus.NotSure.ordinal();
                handler.sendMessage(message);
            }

            //handler action pass event
            updateActionState(faceQuality.faceType, result.actionIsPass);
        }

        /**
         * Overwrites any frame not yet consumed, so only the newest frame is ever detected.
         */
        public void pushFrame(byte[] frame, int width, int height, int rotation, int format, boolean mirror) {
            if (!stopped) {
                synchronized (frameBuffer) {
                    frameBuffer.pushFrame(frame, width, height, rotation, format, mirror);
                    frameReady = true;
                }
            }
        }

        /**
         * Busy-polls frameReady. Conversion runs under the lock so pushFrame cannot replace the
         * buffer mid-read, while detection runs outside the lock. A 90 or 270 rotation swaps the
         * dimensions: a 640x480 frame at 90 is detected as 480 wide and 640 high.
         */
        public void run() {
            byte[] rgb;
            while (running) {
                if (frameReady) {
                    int width, height, rotation;
                    synchronized (frameBuffer) {
                        width = frameBuffer.width;
                        height = frameBuffer.height;
                        rotation = frameBuffer.rotation;
                        rgb = new byte[width * height * 3];
                        ImageTranslator.yuv2rgb(frameBuffer.buffer, rgb, width, height, rotation, frameBuffer.mirrored);
                        frameReady = false;
                    }
                    if (rotation == 90 || rotation == 270) {
                        detectFrame(rgb, height, width);
                    } else {
                        detectFrame(rgb, width, height);
                    }
                }
            }
        }

        /**
         * Records the config for each action and builds the sequence from ordinals. For Blink then
         * Still, with ordinals 4 and 1, the string "41" becomes [4, 1]. A null or empty list
         * installs a single Still with an 8000 ms timeout and a 1000 ms prepare interval.
         */
        public void setActions(List<ActionConfig> actions) {
            StringBuilder sb = new StringBuilder();
            if (actions != null && actions.size() != 0) {
                for (ActionConfig config : actions) {
                    Action action = config.action;
                    if (action == Action.Still) {
                        stillConfig = config;
                    } else if (action == Action.Nod) {
                        nodConfig = config;
                    } else if (action == Action.Shake) {
                        shakeConfig = config;
                    } else if (action == Action.Blink) {
                        blinkConfig = config;
                    } else if (action == Action.OpenMouth) {
                        mouthConfig = config;
                    }
                    sb.append(action.ordinal());
                }
            } else {
                stillConfig = new ActionConfig();
                stillConfig.action = Action.Still;
                stillConfig.actionTimeout = 8000;
                stillConfig.prepareInterval = 1000;
                sb.append(stillConfig.action.ordinal());
            }
            // sb always holds at least one digit here, so indexing [0] below is valid.
            actionSequence = parseDigits(sb.toString());
            currentAction = 0;
            currentPrepareAction = actionSequence[0];
            stopped = false;
            prepared = false;
        }

        /**
         * The first valid face sets actionStartTime, so the prepare timer only starts once a valid
         * face is seen. Example for [4, 1] with 1000 ms intervals: a valid face at t=0, then a
         * frame at t=1001 begins Blink. A Blink pass at 2500 returns to prepare, and Still begins
         * after 3500. A Still pass is the last action, so code 6 is set.
         */
        private void updateActionState(FaceType faceType, Boolean actionPass) {
            if (faceType == FaceType.HS_FACE_TYPE_VALID) {
                validFaceCount++;
                if (validFaceCount == 1) {
                    actionStartTime = System.currentTimeMillis();
                }
            }
            long current = System.currentTimeMillis();
            //如果当前动作是空动作，则认为是在prepare
            if (currentAction == 0) {
                // actionStartTime stays 0 until a valid face appears, so no prepare can complete
                // before then.
                if (actionStartTime > 0 && current - actionStartTime > prepareIntervalOf(currentPrepareAction)) {
                    actionIndex++;
                    prepared = true;
                    if (actionIndex < actionSequence.length) {
                        currentAction = actionSequence[actionIndex];
                        actionStartTime = System.currentTimeMillis();
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = toAction(currentAction);
                        message.arg1 = ActionStatus.Wait.ordinal();
                        handler.sendMessage(message);
                    }
                }
            } else {
                //如果动作执行时间超时
                if (actionStartTime > 0 && current - actionStartTime > actionTimeoutOf(currentAction)) {
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = toAction(currentAction);
                    message.arg1 = ActionStatus.Timeout.ordinal();
                    handler.sendMessage(message);
                } else if (actionPass) {
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = toAction(currentAction);
                    message.arg1 = ActionStatus.Pass.ordinal();
                    handler.sendMessage(message);
                    //重置当前动作为等待
                    if (actionIndex < (actionSequence.length - 1)) {
                        currentAction = 0;
                        currentPrepareAction = actionSequence[actionIndex + 1];
                        actionStartTime = System.currentTimeMillis();
                    }
                    //最后一个动作通过后进入结束阶段
                    if (actionIndex == actionSequence.length - 1) {
                        currentAction = 6;
                        currentPrepareAction = 6;
                        actionStartTime = System.currentTimeMillis();
                    }
                }
            }
        }

        /**
         * Splits the string into single digits, so "41" gives [4, 1]. A null string returns null.
         */
        private int[] parseDigits(String str) {
            int[] ret = null;
            if (str != null) {
                int length = str.length();
                ret = new int[length];
                for (int i = 0; i < length; i++) {
                    ret[i] = Integer.parseInt(str.substring(i, i + 1));
                }
            }
            return ret;
        }

        /**
         * Codes outside 1 to 14, including 0, map to HS_FACE_TYPE_NULL.
         */
        private FaceType toFaceType(int faceType) {
            FaceType ret = FaceType.HS_FACE_TYPE_NULL;
            switch (faceType) {
                case 1:
                    ret = FaceType.HS_FACE_TYPE_VALID;
                    break;
                case 2:
                    ret = FaceType.HS_FACE_TYPE_CLOSE;
                    break;
                case 3:
                    ret = FaceType.HS_FACE_TYPE_FAR;
                    break;
                case 4:
                    ret = FaceType.HS_FACE_TYPE_OUTSIDE;
                    break;
                case 5:
                    ret = FaceType.HS_FACE_TYPE_YAW;
                    break;
                case 6:
                    ret = FaceType.HS_FACE_TYPE_PITCH;
                    break;
                case 7:
                    ret = FaceType.HS_FACE_TYPE_ROLL;
                    break;
                case 8:
                    ret = FaceType.HS_FACE_TYPE_BLUR;
                    break;
                case 9:
                    ret = FaceType.HS_FACE_TYPE_LIGHT;
                    break;
                case 10:
                    ret = FaceType.HS_FACE_TYPE_MASK;
                    break;
                case 11:
                    ret = FaceType.HS_FACE_TYPE_EYE_OCCLUSION;
                    break;
                case 12:
                    ret = FaceType.HS_FACE_TYPE_MOUTH_OCCLUSION;
                    break;
                case 13:
                    ret = FaceType.HS_FACE_TYPE_NOSE_OCCLUSION;
                    break;
                case 14:
                    ret = FaceType.HS_FACE_TYPE_DISCONTINUOUS;
                    break;
            }
            return ret;
        }

        /**
         * Codes 0 and 6, and any other unlisted value, map to Idle.
         */
        private Action toAction(int liveDetectAction) {
            if (liveDetectAction == 1) {
                return Action.Still;
            } else if (liveDetectAction == 2) {
                return Action.Nod;
            } else if (liveDetectAction == 3) {
                return Action.Shake;
            } else if (liveDetectAction == 4) {
                return Action.Blink;
            } else if (liveDetectAction == 5) {
                return Action.OpenMouth;
            }
            return Action.Idle;
        }

        /**
         * Expands RGB to R, G, B, A bytes with alpha 0xFF, which is the in-memory byte order
         * ARGB_8888 uses. The pixel count comes from rgb.length / 3, so rgb must hold
         * width*height*3 bytes. It returns null if either dimension is not positive.
         */
        private Bitmap toBitmap(byte[] rgb, int width, int height) {
            if (width > 0 && height > 0) {
                byte[] argb = new byte[rgb.length * 4];
                for (int i = 0; i < rgb.length / 3; i++) {
                    argb[i * 4] = rgb[i * 3];
                    argb[i * 4 + 1] = rgb[i * 3 + 1];
                    argb[i * 4 + 2] = rgb[i * 3 + 2];
                    argb[i * 4 + 3] = -1;    //alpha
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
                return bitmap;
            }
            return null;
        }

        /**
         * Failures are printed and swallowed, so a failed save does not interrupt detection.
         */
        private void saveFile(byte[] data, String file) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * quality uses Bitmap.compress's 0 to 100 scale. The method returns null on failure, and
         * buildLiveResult then returns null too.
         */
        private byte[] compressJpeg(Bitmap bitmap, int quality) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                byte[] image = output.toByteArray();
                output.close();
                return image;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Millisecond precision keeps file names distinct across quick successive captures.
         */
        private String timestamp() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());
            String result = format.format(new Date());
            return result;
        }
    }

    /**
     * Waits 50 ms, interrupts, and then joins, which returns once run sees running false.
     * detectThread is nulled in finally so pushFrame stops forwarding frames.
     */
    private void stopThread() {
        try {
            if (detectThread != null) {
                try {
                    Thread.sleep(50L);
                    detectThread.interrupt();
                    detectThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            detectThread = null;
        }
    }

    /**
     * Copies only the top-level entries of the asset folder, in 1 KB chunks. Files already present
     * are kept as they are. An empty or missing asset listing throws.
     */
    private void copyAssets(Context context, String assetFolder, String destPath) throws Exception {
        String[] fileList = context.getAssets().list(assetFolder);
        if (fileList == null || fileList.length <= 0) {
            throw new LiveException("can not find assets file");
        }
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        for (String fileName : fileList) {
            File file = new File(destPath + File.separator + fileName);
            if (!file.exists()) {
                InputStream inputStream = context.getAssets().open(assetFolder + File.separator + fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                for (; ; ) {
                    int len = inputStream.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();
            }
        }
    }

    /**
     * Reverses the ordinal sent with message 1. It matches the LiveStatus order None 0, Check 1,
     * Good 2, NotSure 3.
     */
    private LiveStatus toLiveStatus(int liveStatus) {
        if (liveStatus == 1) {
            return LiveStatus.Check;
        } else if (liveStatus == 2) {
            return LiveStatus.Good;
        } else if (liveStatus == 3) {
            return LiveStatus.NotSure;
        }
        return LiveStatus.None;
    }

    /**
     * Any value other than 1 or 2 is treated as Wait.
     */
    private ActionStatus toActionStatus(int actionStatus) {
        if (actionStatus == 1) {
            return ActionStatus.Pass;
        } else if (actionStatus == 2) {
            return ActionStatus.Timeout;
        }
        return ActionStatus.Wait;
    }

    /**
     * The JSON holds the Base64 JPEG, the SDK version, the score and localPercent under "part". It
     * is then DESede-encrypted with DesCipher's shared key and returned as Base64. The result is
     * null when the JPEG is null or the JSON cannot be built.
     */
    private String buildLiveResult(byte[] jpeg, float score) {
        if (jpeg != null) {
            try {
                String liveImage = DesCipher.encodeBase64(jpeg);    //图像转base64格式
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("liveImage", liveImage);
                jsonObject.put("liveVersion", LiveDetector.getVersion());
                jsonObject.put("liveScore", score);
                jsonObject.put("part", localPercent);
                String json = jsonObject.toString();
                return DesCipher.encryptString(json, DesCipher.secretKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
