/*
 * Holds one rewarded-video entry: an ad slot code and the channel string that MainActivity
 * compares with GameDef.GDT_VIDEO_CHANNEL to pick a handler. Both values are fixed at
 * construction.
 */
package demo.bean;

/**
 * 视频广告配置：广告位 code 与渠道
 */
public class ConfigBean {
    private String code;
    private String channel;

    public ConfigBean(String code, String channel) {
        this.code = code;
        this.channel = channel;
    }

    public String getCode() {
        return code;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "ConfigBean{code='" + code + "', channel='" + channel + "'}";
    }
}
