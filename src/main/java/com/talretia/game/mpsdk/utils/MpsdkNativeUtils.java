/*
 * Reads the game id and open id from GameDef's static fields on every call, so later changes show
 * through.
 */
package com.talretia.game.mpsdk.utils;

import demo.GameDef;

/**
 * 应用已知的游戏 id 与 openid
 */
public class MpsdkNativeUtils {

    public static String getGameId() {
        return GameDef.gameId;
    }

    public static String getLocalOpenId() {
        return GameDef.openid;
    }
}
