/*
 * SurfaceView on which LiveCamera shows the camera preview through the view's holder.
 */
package com.dravelin.ivs.camera;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 相机预览
 */
public class MLiveView extends SurfaceView {
    public boolean showFaceLocation;

    public MLiveView(Context context) {
        super(context);
    }
}
