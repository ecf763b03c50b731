/*
 * Looks a resource ID up by type and name in the app's own package; the platform returns 0 when no
 * such resource exists, and getResourceId gives the same answer.
 */
package app.player;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResourceUtils {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }
}
