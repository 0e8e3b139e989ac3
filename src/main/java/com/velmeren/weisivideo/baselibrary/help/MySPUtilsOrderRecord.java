/*
 * Keeps one end time per account key in the "order" preference file, reached through a lazily
 * created shared instance. saveEndTime writes a long under the account, and getEndTime reads it
 * back with -1 meaning no record. clearEndTimeDatas compares every stored value with the current
 * clock and drops those already passed. The stored times must be on the same epoch-millisecond
 * scale as System.currentTimeMillis for that comparison to mean anything.
 */
package com.velmeren.weisivideo.baselibrary.help;

import com.velmeren.weisivideo.baselibrary.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 按账号记录结束时间的存储文件
 */

public class MySPUtilsOrderRecord {
    //唯一实例
    private static volatile MySPUtilsOrderRecord mysputilsorderrecord;
    //SP工具类
    private SPUtils sputils_orderrecord;


    /**
     * 构造函数
     */
    public MySPUtilsOrderRecord(){
        this.sputils_orderrecord =new SPUtils("order");
    }

    /**
     * 获取唯一实例
     * @return  MySPUtilsOrderRecord
     */
    public static MySPUtilsOrderRecord getInstance(){
        // Double-checked locking: the volatile field lets a thread that skips the lock still see a
        // fully built instance, and the second check stops two threads from both creating one.
        if (mysputilsorderrecord == null) {
            synchronized (MySPUtilsOrderRecord.class) {
                if (mysputilsorderrecord == null) {
                    mysputilsorderrecord = new MySPUtilsOrderRecord();
                }
            }
        }
        return mysputilsorderrecord;
    }

    /******************************************************记录用户状态相关******************************************************/
    public void saveEndTime(String loginNum,long endTime){
        sputils_orderrecord.put(loginNum,endTime);
    }

    public long getEndTime(String loginNum){
        // Returns -1 for an account that was never saved or was removed.
        return sputils_orderrecord.getLong(loginNum,-1);
    }

    //删除所有已过结束时间的记录
    public void clearEndTimeDatas(){
        long now=System.currentTimeMillis();
        Map<String,String> datalist=new HashMap<>();
        Map<String,?> inilist=sputils_orderrecord.getAll();
        if (inilist.size()>0){
            for (String key:inilist.keySet()){
                // Every stored value must be a Long, as saveEndTime writes; the cast relies on
                // that.
                long end=(Long)inilist.get(key);
                // Strictly later only, so an end time equal to now is kept; with end 1000 and now
                // 1001 the record is removed.
                if(now>end){
                    sputils_orderrecord.remove(key);
                }
            }
        }
    }

    /**
     * 删除所有
     */
    public void clear() {
        //清除文件中的所有数据
        sputils_orderrecord.clear();
    }
}
