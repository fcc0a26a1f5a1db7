/*
 * Immutable holder for one promoted game: numeric id, display name, Android package name, download
 * link and picture URL, all set once in the constructor. The view tests use the name as the saved
 * APK file name and the package name for the installed check.
 */
package demo.bean;

/**
 * 互推游戏数据
 */
public class GameBean {
    private int gameid;
    private String gamename;
    private String packagename;
    private String downloadlink;
    private String gamepicture;

    public GameBean(int gameid, String gamename, String packagename, String downloadlink, String gamepicture) {
        this.gameid = gameid;
        this.gamename = gamename;
        this.packagename = packagename;
        this.downloadlink = downloadlink;
        this.gamepicture = gamepicture;
    }

    public int getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getDownloadlink() {
        return downloadlink;
    }

    public String getGamepicture() {
        return gamepicture;
    }
}
