/*
 * Looks up a resource id in the host app by name and type; getIdentifier returns 0 when no such
 * resource exists.
 */
package cn.evledex.automail.util;

import android.content.Context;

/**
 * Finds the host app's resources by name.
 */
public class ResourceHelper {

    public enum ResourceType {
        Drawable("drawable");

        final String typeName;

        ResourceType(String typeName) {
            this.typeName = typeName;
        }
    }

    public static int getResourceId(Context context, String name, ResourceType type) {
        return context.getResources().getIdentifier(name, type.typeName, context.getPackageName());
    }
}
