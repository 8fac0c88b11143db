/*
 * Stand-in for the Mob share SDK's MobSDK, which no registry here serves. There is no Mob service
 * to register with here, so init does nothing.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
