/*
 * Plays short raw sound cues by number on a background HandlerThread and, after a fixed delay per
 * cue, calls back one of several listener interfaces. play() takes a one-permit semaphore, posts a
 * prepare message to the handler and schedules finishCue; finishCue gives the permit back, frees
 * the MediaPlayer and fires the callback, so a second play() blocks its caller until the earlier
 * cue's delay has run. The int state field follows the MediaPlayer lifecycle and gates both start
 * and release. While currentCue holds 6 or 7, play() returns at once.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 资源播放器
 */
public class ResourcePlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener  {

    private final String logTag=ResourcePlayer.class.getSimpleName();


    private Context context;

    private HandlerThread handlerThread;

    private MediaPlayer mediaPlayer= null;

    /**
     * Maps each cue number 0 to 9 to a raw resource id, filled once by loadResources; prepareCue
     * looks cues up here, and an unmapped cue makes its create step throw inside its try block.
     */
    HashMap<Integer, Integer> resourceIds = new HashMap<>();

    private ActionListener actionListener=null;

    private FaceInListener faceInListener=null;

    private FailListener failListener=null;

    private NextListener nextListener=null;


    private PassListener passListener=null;


    /**
     * 允许开始播放的状态
     */
    private int[] startableStates=new int[]{
            0, 2, 3,
            1
    };

    /**
     * 播放器状态
     */
    private int state;

    /**
     * 需要停止并释放播放器的状态
     */
    private int[] stopStates=new int[]{
            -1, 0, 1,
            3, 2, 4, 6
    };
    /**
     * Cue numbers that count as actions in finishCue; 0 only reaches onAction when endRequested is
     * already true, because the cue-0 branch is tested first.
     */
    private int[] actionCodes=new int[]{
            0,
            1,
            2,
            3,
            4,
            5,
    };
    /**
     * 当前播放的动作
     */
    private int currentCue =-1 ;

    /**
     * 音量
     */
    private float volume=1.0f;

    /**
     * One permit, held from play() until the matching finishCue, so at most one sounding cue is in
     * flight and a second play() blocks its caller.
     */
    private Semaphore playPermit;

    protected ResourcePlayer(){

    }

    private void stop() {
        releasePlayer();
    }


    /**
     * Set by cues 6 and 7 in finishCue; once true, cue 0 no longer clears currentCue or fires
     * onNext.
     */
    private boolean endRequested=false;

    /**
     * Runs on the handler thread after scheduleCue's delay, for the cue that scheduled it. It
     * releases the permit first, so the next waiting play() can go ahead even if the listener calls
     * below throw.
     */
    private void finishCue(int cue) {
        playPermit.release();
        releasePlayer();

        // Overrides the 5 that releasePlayer just set; 6 is in stopStates, so a later requestStop
        // still frees any player created after this.
        state =6;

        if (0== cue && !endRequested) {
            //当前播放的是下一个动作
            this.currentCue =-1 ;

            if(nextListener!=null){
                nextListener.onNext();
            }
        }else if(6==cue){
            //成功
            //通过验证
            endRequested=true;
            if(passListener!=null){
                passListener.onPass();
            }
        }else if(7==cue) {
            //流程中止
            endRequested=true;
            if(failListener!=null){
                failListener.onFail();
            }
        }else if(9==cue){
            if(faceInListener!=null){
                faceInListener.onFaceIn();
            }
        } else if(ValueUtils.contains(actionCodes,cue)) {
            if (actionListener != null) {
                actionListener.onAction();
            }
        }
    }


    private void releasePlayer() {
        // Only tears down when state is in stopStates; each call has its own try, so a failing
        // stop() still lets reset() and release() run.
        if (mediaPlayer != null && ValueUtils.contains(stopStates, this.state)) {
            try {
                mediaPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaPlayer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaPlayer=null;
        }
        // State 5 is in neither stopStates nor startableStates, so until prepareCue or finishCue
        // sets another value, releasePlayer frees nothing and startPlayer refuses to start.
        state =5;
    }

    /**
     * Only posts message 101; the release runs later on the handler thread, after any messages
     * already queued there.
     */
    public synchronized void requestStop(){

        handler.obtainMessage(101).sendToTarget();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // State 4 is in stopStates, so the next release still frees this player; returning true
        // marks the error handled, so MediaPlayer does not call onCompletion for it.
        state=4;

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // State 0 is startable, so startPlayer starts playback and moves state to 1.
        state=0;
        startPlayer();
    }

    private void scheduleCue(final int cue){

        // Set on the caller's thread before the delay, so play() sees a 6 or 7 at once and turns
        // away later requests.
        this.currentCue =cue;

        // Delay before finishCue: 0 ms for cues 6 and 7, 3500 ms for cue 9, 2000 ms otherwise;
        // e.g. play(3) keeps the permit about 2000 ms.
        long delay=0;
        if(7==cue
                ||6==cue){
            delay=0;
        }
        else if(cue== 9){
            delay=3500;
        }
        else{
            delay=2000;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishCue(cue);
            }
        },delay);
    }
    /**
     * Synchronized, so a caller blocked in acquirePermit holds this player's monitor and
     * requestStop on another thread waits too; finishCue is not synchronized, so it can still
     * return the permit.
     */
    public synchronized void play(int cue){



        if(7 == currentCue  || 6 == currentCue ){
            //已播放结束结果，不再处理播放请求
            return;
        }
        // Cues 6 and 7 skip the permit and the prepare message, so they play no sound and only
        // schedule their callback with zero delay.
        if(cue!= 7 && 6 != cue) {
            acquirePermit();
            // Message 100 carries the cue boxed in msg.obj; PlayerHandler unboxes it and calls
            // prepareCue on the handler thread.
            this.handler.obtainMessage(100, cue).sendToTarget();
        }

        scheduleCue(cue);
    }


    /**
     * 加载资源
     * @param context
     */
    private void loadResources(Context context){
        // Resources are looked up by name in the raw folder at run time; the keys are the cue
        // numbers later passed to play().
        resourceIds.put(0,  ResourceUtils.getResourceId(context, "raw","htjc_nextone"));
        resourceIds.put(1,  ResourceUtils.getResourceId(context, "raw","htjc_gaze"));
        resourceIds.put(2,  ResourceUtils.getResourceId(context, "raw","htjc_nod"));
        resourceIds.put(3,  ResourceUtils.getResourceId(context, "raw","htjc_shake"));
        resourceIds.put(4,  ResourceUtils.getResourceId(context, "raw","htjc_blink"));
        resourceIds.put(5, ResourceUtils.getResourceId(context, "raw","htjc_openmouth"));

        resourceIds.put(6,  ResourceUtils.getResourceId(context, "raw","htjc_pass"));
        resourceIds.put(7,  ResourceUtils.getResourceId(context, "raw","htjc_fail"));
        resourceIds.put(8,  ResourceUtils.getResourceId(context, "raw","htjc_ready"));


        resourceIds.put(9,  ResourceUtils.getResourceId(context, "raw","htjc_facein"));

    }

    private void startPlayer() {
        // Only states 0, 1, 2 and 3 allow start; state becomes 1 even when start() threw
        // IllegalStateException.
        if(ValueUtils.contains(startableStates,this.state)) {
            try{
                mediaPlayer.start();
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }
            state= 1;
        }
    }


    /**
     * 设置音量
     * @param volume
     */
    public void setVolume(float volume){
        // Takes effect at the next prepareCue; a player already created keeps its old volume.
        this.volume=volume;
    }
    private void prepareCue(int cue){

        this.currentCue =cue;

        // Drops any previous player with reset and release only, without checking state as
        // releasePlayer does.
        if(mediaPlayer!=null){
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer=null;
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        try{
            // MediaPlayer.create returns a prepared player or null; a null result or an unmapped
            // cue throws inside this try, is logged, and leaves mediaPlayer null with state
            // unchanged.
            mediaPlayer = MediaPlayer.create(context, resourceIds.get(cue));
            mediaPlayer.setVolume(volume,volume);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // State -1 is not startable but is in stopStates, so a created player can be freed
            // before it starts.
            state =-1;

        }catch (Exception ex){
            ex.printStackTrace();
            Log.e(logTag,"start:"+ex.toString());
        }
    }


    /**
     * Blocks until finishCue returns the permit; if interrupted it logs and returns without one,
     * and play() goes on to post its message.
     */
    private void acquirePermit(){
        try {
            playPermit.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(logTag,"acquire:"+e.toString());
        }
    }

    private PlayerHandler handler;


    public ResourcePlayer(Context context){
        this.context=context;
        loadResources(context);

        // This looper runs both PlayerHandler messages and the delayed finishCue runnables, so all
        // player work happens one step at a time on it.
        handlerThread =new HandlerThread("voice-mediaplayer");
        handlerThread.start();
        if(handler!=null){
            handler.removeCallbacksAndMessages(this);
            handler=null;
        }
        handler=new PlayerHandler(handlerThread.getLooper(),this);
        //分配1次播放是允许的
        playPermit=new Semaphore(1);
    }


    /**
     * Routes message 101 to stop() and 100 to prepareCue(); other what values are ignored.
     */
    private class PlayerHandler extends WeakHandler<ResourcePlayer>{
        public PlayerHandler(Looper looper, ResourcePlayer player) {
            super(looper, player);
        }

        @Override
        protected void dispatchMessage(ResourcePlayer resourcePlayer, Message msg) {
            // This locks the handler, not the player.
            synchronized (this) {
                switch (msg.what) {
                    case 101:
                        resourcePlayer.stop();
                        break;
                    case 100:
                        int cue=(int)msg.obj;
                        resourcePlayer.prepareCue(cue);
                        break;
                }
            }
        }
    }


    /**
     * 动作回调
     */
    public interface ActionListener{

        public void onAction();
    }


    /**
     * 人脸进入回调
     */
    public interface FaceInListener{
        public void onFaceIn();
    }


    /**
     * 失败回调
     */
    public interface FailListener{
        public void onFail();
    }

    /**
     * 下一个动作执行回调
     */
    public interface NextListener{
        public void onNext();
    }

    /**
     * 通过回调
     */
    public interface PassListener{
        public void onPass();
    }


    private abstract class WeakHandler<T> extends Handler{
        private WeakReference<T> reference;
        public WeakHandler(Looper looper,T target){
            super(looper);
            reference=new WeakReference<T>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The player is held only weakly; once it has been collected, queued messages are
            // dropped instead of dispatched.
            if(reference.get()==null){
                return;
            }
            dispatchMessage(reference.get(),msg);
        }

        /**
         * 消息转发
         * @param target 处理对象
         * @param msg 数据
         */
        protected abstract void dispatchMessage(T target, Message msg);
    }
}
