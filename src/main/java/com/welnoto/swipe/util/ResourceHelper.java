/*
 * Looks up build-specific variants of resources by name. For a resource named x it looks for
 * x_ischool_teacher in the same resource type, or x_ischool when isFindName is false, and falls
 * back to the given id when no such entry exists. init must run first with a Context. Until then
 * the string getters return an empty string, getColor, getMipmapId and getLayoutId return 0, and
 * getDrawable returns null. The stored Resources and package name are static and shared by every
 * caller.
 */
package com.welnoto.swipe.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 按构建类型查找带后缀的资源，找不到时使用原资源
 */

public class ResourceHelper {

    /**
     * Set only by init, and null means the helper has not been initialised.
     */
    private static Resources resource = null;
    private static String packageName = "";

    public static void init(Context context) {
        ResourceHelper.resource = context.getResources();
        ResourceHelper.packageName = context.getPackageName();
    }

    public static String getString(int id) {
        return getString(id, true);
    }

    public static String getString(int id, Object... formatArgs) {
        return getString(id, true, formatArgs);
    }

    public static String getString(int id, boolean isFindName) {
        if (resource == null) {
            return "";
        }
        // getResourceEntryName gives the bare name, such as "title", so the variant name becomes
        // "title_ischool_teacher".
        String resName = resource.getResourceEntryName(id);
        String buildType = "ischool_teacher";
        if (!isFindName) {
            // Splitting on the underscore keeps the first part, so the suffix becomes "ischool"
            // instead of "ischool_teacher".
            buildType = buildType.split("_")[0];
        }
        int suffixedId = resource.getIdentifier(resName + "_" + buildType, "string", ResourceHelper.packageName);
        // getIdentifier returns 0 when no resource with that name, type and package exists, and 0
        // selects the original id.
        return suffixedId == 0 ? resource.getString(id) : resource.getString(suffixedId);
    }

    public static String getString(int id, boolean isFindName, Object... formatArgs) {
        if (resource == null) {
            return "";
        }
        String resName = resource.getResourceEntryName(id);
        String buildType = "ischool_teacher";
        if (!isFindName) {
            buildType = buildType.split("_")[0];
        }
        int suffixedId = resource.getIdentifier(resName + "_" + buildType, "string", ResourceHelper.packageName);
        // Same lookup as above, with formatArgs applied through the chosen format string.
        return suffixedId == 0 ? resource.getString(id, formatArgs) : resource.getString(suffixedId, formatArgs);
    }

    public static int getColor(int id){
        return getColor(id,true);
    }

    public static int getColor(int id,boolean isFindName){
        if (resource == null) {
            return 0;
        }
        String resName = resource.getResourceEntryName(id);
        String buildType = "ischool_teacher";
        if (!isFindName) {
            buildType = buildType.split("_")[0];
        }
        int suffixedId = resource.getIdentifier(resName + "_" + buildType, "color", ResourceHelper.packageName);
        return suffixedId == 0 ? resource.getColor(id) : resource.getColor(suffixedId);
    }

    public static Drawable getDrawable(int id){
        return getDrawable(id,true);
    }

    public static Drawable getDrawable(int id,boolean isFindName){
        if (resource == null) {
            return null;
        }
        String resName = resource.getResourceEntryName(id);
        String buildType = "ischool_teacher";
        if (!isFindName) {
            buildType = buildType.split("_")[0];
        }
        int suffixedId = resource.getIdentifier(resName + "_" + buildType, "drawable", ResourceHelper.packageName);
        return suffixedId == 0 ? resource.getDrawable(id) : resource.getDrawable(suffixedId);
    }

    public static int getMipmapId(int id) {
        return getMipmapId(id, true);
    }

    public static int getMipmapId(int id, boolean isFindName) {
        if (resource == null) {
            return 0;
        }
        String resName = resource.getResourceEntryName(id);
        String buildType = "ischool_teacher";
        if (!isFindName) {
            buildType = buildType.split("_")[0];
        }
        int suffixedId = resource.getIdentifier(resName + "_" + buildType, "mipmap", ResourceHelper.packageName);
        // Returns an id rather than a loaded resource, either the suffixed mipmap or the original.
        return suffixedId == 0 ? id : suffixedId;
    }

    public static int getLayoutId(int id) {
        return getLayoutId(id, true);
    }

    public static int getLayoutId(int id, boolean isFindName) {
        if (resource == null) {
            return 0;
        }
        String resName = resource.getResourceEntryName(id);
        String buildType = "ischool_teacher";
        if (!isFindName) {
            buildType = buildType.split("_")[0];
        }
        int suffixedId = resource.getIdentifier(resName + "_" + buildType, "layout", ResourceHelper.packageName);
        // Searches layout resources and returns an id, not an inflated view.
        return suffixedId == 0 ? id : suffixedId;
    }

}
