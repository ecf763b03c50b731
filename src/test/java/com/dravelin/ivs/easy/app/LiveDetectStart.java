/*
 * Launches LiveDetectActivity with the licence and action list taken from JVM system properties,
 * then writes its exit state, result bundle, latest toast and three labels to standard output.
 */
package com.dravelin.ivs.easy.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the detection screen as a host app does, under Robolectric, and prints what it shows and
 * returns. Not a test: run it with
 * mvn test -Dtest=LiveDetectStart [-Dlicense=...] [-DactionList=21]
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetectStart {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetectActivity.class);
        // An unset property gives null, so the extra is then stored as a null String rather than
        // left out.
        intent.putExtra("license", System.getProperty("license"));
        intent.putExtra("actionList", System.getProperty("actionList"));
        // setup() runs create, start, post-create, resume and visible, so anything the activity
        // does on launch, such as finishing early, is done before the printing.
        Activity activity = Robolectric.buildActivity(LiveDetectActivity.class, intent).setup().get();

        System.out.println("finishing: " + activity.isFinishing());
        System.out.println("result code: " + shadowOf(activity).getResultCode());
        // This is null when the activity never set a result intent, which is why the next line
        // checks for it.
        Intent data = shadowOf(activity).getResultIntent();
        Bundle result = data == null ? null : data.getBundleExtra("result");
        if (result != null) {
            System.out.println("errorCode: " + result.getInt("errorCode"));
            System.out.println("errorMessage: " + result.getString("errorMessage"));
        }
        // This prints null when no toast was shown.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (String id : new String[]{"htjc_tv_tip", "htjc_tv_remind", "htjc_tv_license"}) {
            // Each label is found by its id name through ResourceUtils, not by a compiled R
            // constant.
            TextView view = activity.findViewById(ResourceUtils.getResId(activity, "id", id));
            System.out.println(id + ": \"" + view.getText() + "\" "
                    + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
