/*
 * Resolves resources by name within the app's own package. getId returns the numeric id for a name
 * and type.
 */
package com.brinefen.sdk.utils;

import android.content.Context;

public class ResUtils {
    public static int getId(Context context,String resName,String resType){
        return context.getResources().getIdentifier(resName,resType,context.getPackageName());
    }
    public static String getString(Context context,String resName){
        // An unknown name gives id 0 from getIdentifier, and looking up id 0 throws
        // Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }
    public static Boolean getBool(Context context,String resName){
        return context.getResources().getBoolean(context.getResources().getIdentifier(resName,"bool",context.getPackageName()));
    }
}
