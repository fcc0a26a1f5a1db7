/*
 * Holds the package type in an eagerly created singleton and, when it is set, writes the matching
 * game settings into GameDef's static fields.
 */
package demo.utils;

import demo.GameDef;

public class ParamMgr {
    private static ParamMgr instance = new ParamMgr();

    private int pkgType = 1;

    private ParamMgr() {

    }

    public static ParamMgr getInstance() {
        return instance;
    }

    public int getPkgType() {
        return this.pkgType;
    }

    public void setPkgType(int pkgType) {
        this.pkgType = pkgType;
        // Only types 1 and 2 change GameDef; any other value is stored but leaves the previous
        // settings in place, and the default of 1 writes nothing until setPkgType runs.
        switch (pkgType) {
            case 1:
                GameDef.gameId = "6251";
                GameDef.ttAppId = "YOUR_TT_APP_ID";
                GameDef.hotUrl = "https://cdn.example/wptcc/hbcycacche/hbcy6251-20200515/index.js";
                GameDef.GDT_APPID = "YOUR_GDT_APP_ID";
                GameDef.guestLogin = false;
                break;
            case 2:
                GameDef.gameId = "6319";
                GameDef.ttAppId = "YOUR_TT_APP_ID";
                GameDef.hotUrl = "https://cdn.example/wptcc/hbcycacche/hbcy6319-20200515/index.js";
                GameDef.GDT_APPID = "YOUR_GDT_APP_ID";
                GameDef.guestLogin = false;
                break;
        }

    }
}
