/*
 * Robolectric tests of ResourcePlayer's voice cues. They reach its private handler thread and
 * media player by reflection and drive its looper by hand. They move the shadow clock to fire cue
 * timers and check three things: volume, one cue at a time, and a single listener report.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ResourcePlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Looper looper(ResourcePlayer player) {
        // The player works on its own HandlerThread, so the tests idle that looper rather than the
        // main one.
        return ReflectionHelpers.<HandlerThread>getField(player, "handlerThread").getLooper();
    }

    private ShadowMediaPlayer playing(ResourcePlayer player) {
        // Runs every task queued on the player's looper, so the media player has been prepared and
        // started before it is inspected.
        shadowOf(looper(player)).idle();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        return shadowOf(mediaPlayer);
    }

    @Test
    public void playsEachCueAtTheVolumeOneAtATime() throws Exception {
        // Every source reports 1500 ms of audio and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        final ResourcePlayer player = new ResourcePlayer(context);
        player.setVolume(0.5f);
        player.play(2);
        ShadowMediaPlayer nod = playing(player);
        // Cue code 2 is expected to load the raw resource htjc_nod, and code 3 below to load
        // htjc_shake.
        assertEquals(ResourceUtils.getResId(context, "raw", "htjc_nod"), nod.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, nod.getState());
        assertEquals(0.5f, nod.getLeftVolume(), 0f);

        // play runs on another thread because the test expects it to block until the first cue's
        // timer fires.
        Thread second = new Thread(() -> player.play(3));
        second.start();
        second.join(300);
        assertTrue("second cue waits for the first cue's timer", second.isAlive());
        // Moving the shadow clock 2100 ms must release the blocked call; join then waits up to 5 s
        // of real time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        second.join(5000);
        assertFalse(second.isAlive());
        assertEquals(ResourceUtils.getResId(context, "raw", "htjc_shake"), playing(player).getSourceResId());
    }

    @Test
    public void secondPlayBeforeTheFirstPrepareGoesAheadOnTheFirstTimer() throws Exception {
        final ResourcePlayer player = new ResourcePlayer(context);
        final CountDownLatch busy = new CountDownLatch(1);
        // Blocks the player's looper on a latch, so the first cue cannot be prepared before the
        // second play starts waiting.
        new Handler(looper(player)).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        player.play(2);
        Thread second = new Thread(() -> player.play(3));
        second.start();
        // WAITING means the second call is parked inside the player; only then is the looper
        // released.
        while (second.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        busy.countDown();
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        second.join(5000);
        assertFalse("second play is stuck", second.isAlive());
    }

    @Test
    public void passSoonAfterANextCueReportsOnePassAndNoNext() {
        ResourcePlayer player = new ResourcePlayer(context);
        AtomicInteger passes = new AtomicInteger();
        AtomicInteger nexts = new AtomicInteger();
        // Listeners are written straight into private fields, and each call counts one event.
        ReflectionHelpers.setField(player, "passListener", (ResourcePlayer.PassListener) passes::incrementAndGet);
        ReflectionHelpers.setField(player, "nextListener", (ResourcePlayer.NextListener) nexts::incrementAndGet);
        // Code 0 and then code 6 in quick succession; after the timer the test expects one pass
        // and no next.
        player.play(0);
        player.play(6);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        shadowOf(looper(player)).idle();
        assertEquals(1, passes.get());
        assertEquals(0, nexts.get());
    }
}
