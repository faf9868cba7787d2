/*
 * Public static entry point that passes its arguments straight to
 * ResourceExtractor.setupFromAssets and returns that method's result.
 */
package com.sydalio.android;

import android.content.Context;

@SuppressWarnings("UnusedDeclaration")
public class UnityBridge {

    public static boolean SydalioSetup(Context context, String outputFolder, String assetName, boolean replaceExistingSettings) {
        return ResourceExtractor.setupFromAssets(context, outputFolder, assetName, replaceExistingSettings);
    }

}
