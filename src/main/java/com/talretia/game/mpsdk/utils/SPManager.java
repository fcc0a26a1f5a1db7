/*
 * Wraps one SharedPreferences file behind a process-wide instance held by the nested enum, so init
 * must run with a Context before the other methods do anything; until then they return false, null
 * or nothing. put and get pick the stored type from the runtime class of the value or default. On
 * top of that it keeps a per-day running total under a key equal to local midnight in epoch
 * seconds, adding to today's entry and dropping the previous day's.
 */
package com.talretia.game.mpsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.TimeZone;

/**
 * SharedPreferences单例类
 */
public class SPManager {

    public static final String SP_DEFAULT_NAME = "yumo_mpsdknative_default_name";

    //SP保存
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public static SPManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    public void init(Context context,String spName) {
        // A null or empty name falls back to SP_DEFAULT_NAME; calling init again rebinds both sp
        // and the shared editor to the new file.
        if(spName==null || TextUtils.isEmpty(spName)) {
            spName = SP_DEFAULT_NAME;
        }

        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * int - String - Long-Float-Boolean类型存取
     * return 是否保存成功
     */
    public boolean put(String key,Object value) {
        if (editor == null)
            return false;
        boolean ret=false;
        try {
            // String, Integer, Boolean, Float and Long map to their typed setters; any other
            // non-null value is stored as its toString text, so it can only be read back as a
            // String.
            if (value instanceof String)
                editor.putString(key, (String)value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer)value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean)value);
            else if (value instanceof Float)
                editor.putFloat(key, (Float)value);
            else if (value instanceof Long)
                editor.putLong(key, (Long)value);
            else
                editor.putString(key, value.toString());
            ret=true;
        }catch (Exception e) {
            e.printStackTrace();
        }

        // apply writes asynchronously and runs even when a setter threw, so ret only reports
        // whether the setter succeeded.
        editor.apply();
        return ret;
    }


    public Object get(String key, Object defaultObject) {

        if (sp == null)
            return null;

        try {
            // The default's class picks the getter, so callers must pass a default of the stored
            // type, e.g. 0L for a long; a null default or any other type returns null.
            if (defaultObject instanceof String)
                return sp.getString(key, (String)defaultObject);
            else if (defaultObject instanceof Integer)
                return sp.getInt(key, (Integer)defaultObject);
            else if (defaultObject instanceof Boolean)
                return sp.getBoolean(key, (Boolean)defaultObject);
            else if (defaultObject instanceof Float)
                return sp.getFloat(key, (Float)defaultObject);
            else if (defaultObject instanceof Long)
                return sp.getLong(key, (Long) defaultObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 移除某个key值
     */
    public void remove(String key) {
        if (editor == null) {
            return;
        }
        editor.remove(key);
        // commit writes synchronously, unlike the apply used in put.
        editor.commit();
    }

    /**
     * 清除所有内容
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * 查询某个key是否存在
     */
    public Boolean contain(String key){
        if (sp == null) {
            return false;
        }
        return sp.contains(key);
    }


    /**
     * 返回所有的键值对
     */
    public Map<String, ?> getAll(){
        if (sp == null) {
            return null;
        }
        return sp.getAll();
    }

    /**
     * 获取当日在线总时长
     */
    public long getPerDayOnlineTotalTime() {
        return  (Long) get(getZeroClockTimes() +"",0L);
    }

    /**
     * 当日在线总时长缓存更新
     * @param time 当刻在线时间
     */
    public void putPerDayOnlineTotalTime(long time) {
        //key-当前凌晨时刻
        String keyCur = getZeroClockTimes() +"";
        //key-前一天凌晨时刻
        String keyPreDay = getYesterdayZeroClockTimes() +"";

        // The sum goes through put as a Long, matching the 0L default that
        // getPerDayOnlineTotalTime reads with; only yesterday's key is removed afterwards.
        long total = getPerDayOnlineTotalTime() + time;
        put(keyCur, total);

        if(contain(keyPreDay)) {
            remove(keyPreDay);
        }
    }

    //获取凌晨的时刻
    private long getZeroClockTimes() {
        long current = System.currentTimeMillis() / 1000;//转换为秒，获取当前绝对时间。
        // Example: with a raw offset of +8 hours (28800 s) and current = 100000, (28800 + 100000)
        // % 86400 = 42400, giving 57600, which is 86400 in local time, the start of that local
        // day.
        return current - (TimeZone.getDefault().getRawOffset() / 1000 + current) % 86400;//根据时差获取当前时间变换为0点钟时刻并与当前时间戳相减可得今天凌晨时刻。
    }

    //获取到前一天天数零点时刻
    private long getYesterdayZeroClockTimes() {
        return getZeroClockTimes() - 24 * 3600;
    }


    //枚举单例
    public enum Singleton {

        /**
         * 实例
         */
        INSTANCE;

        private SPManager instance;

        //JVM保证这个方法绝对只调用一次
        Singleton() {
            instance = new SPManager();
        }

        public SPManager getInstance() {
            return instance;
        }
    }
}
