/*
 * Computes the next scheduled power-on and power-off moments from two stored alarms and broadcasts
 * them, with an on/off switch, to the system component that performs timed power cycling. set
 * checks DeviceConfig and loads the alarm list. It treats element 0 as power-on and element 1 as
 * power-off. It turns each enabled alarm into a year, month, day, hour, minute array through
 * createInstanceAfter. A disabled power-off alarm also triggers a separate broadcast that marks
 * automatic shutdown as not effective.
 */
package com.quanetia.android.common.utils;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.common.config.Alarm;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.util.ListUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 定时开关机管理器
 * 
 */
public class ScheduledPowerOnOffManager {
	
    /**
     * 根据开关机时间和设置的星期几，生成下次执行的时间
     * @param time 基准时间
     * @param hour 小时
     * @param minute 分钟
     * @param daysOfWeek 重复的星期
     * @return 年、月、日、时、分
     */
	private static int[] createInstanceAfter(Calendar time, int hour , int minute, Alarm.DaysOfWeek daysOfWeek) {
        // Copies only the date from time and sets the requested hour and minute with zeroed
        // seconds, so the candidate is today's trigger. For example, time Monday 10:00 with 08:30
        // gives Monday 08:30, which is not after time, so the next step moves it to Tuesday 08:30.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, time.get(Calendar.YEAR));
        c.set(Calendar.MONTH, time.get(Calendar.MONTH));
        c.set(Calendar.DAY_OF_MONTH, time.get(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // 如果今天的时间已经过了，则是明天执行
        if (c.getTimeInMillis() <= time.getTimeInMillis()) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        // The days-of-week object decides how many more days to skip from the candidate. A result
        // of 0 or less keeps the candidate day. Adding to DAY_OF_WEEK advances whole days across
        // month and year ends.
        int dayCount = daysOfWeek.calculateDaysToNextAlarm(c);
        
        if (dayCount > 0) {
            c.add(Calendar.DAY_OF_WEEK, dayCount);
        }
        
        // Calendar months are 0-based, so the +1 gives 1-12; a candidate on 5 March yields {year,
        // 3, 5, hour, minute}.
        return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) };
	}
    
	/**
	 * 设置下次定时开关机
	 * 
	 * @param context
	 * @param force 开关机时间都未打开时是否仍然重置数据
	 */
	public static void set(Context context, boolean force) {

		// 如果定时开关机未打开，则不支持定时开关机
		DeviceConfig deviceConfig = DeviceConfig.getDefault();
		if (!deviceConfig.isScheduledPowerOnOffEnabled(context)) {
			return;
		}

		try {

			List<Alarm> alarms = Alarm.getAlarms(context, "scheduled_power_on_off", null);

			// 检测到没有开关机数据
			if (ListUtils.isEmpty(alarms)) {
				return;
			}

			Alarm poweronAlarm = alarms.get(0);
			boolean enabled = true;
			Alarm poweroffAlarm = alarms.get(1);

			// 检测到开关机时间都没有打开的话
			if (!force && poweronAlarm != null && !poweronAlarm.enabled) {
				if (poweroffAlarm != null && !poweroffAlarm.enabled) {
					return;
				}
			}

			// 配置开机将来时间以及状态
			int[] poweronTime = null;
			boolean poweronEnabled = false;
			if (poweronAlarm != null && poweronAlarm.enabled) {
				poweronTime = createInstanceAfter(Calendar.getInstance(),
											      poweronAlarm.getHour(),
											      poweronAlarm.getMinutes(),
											      poweronAlarm.getDaysOfWeek());
				
				poweronEnabled = true;
			} else {
				poweronTime = new int[] { 1970, 1, 1, 0, 0 };
				poweronEnabled = false;
			}
			
			// 配置关机将来时间以及状态
			int[] poweroffTime = null;
			if (poweroffAlarm != null && poweroffAlarm.enabled) {
				poweroffTime = createInstanceAfter(Calendar.getInstance(),
											       poweroffAlarm.getHour(),
											       poweroffAlarm.getMinutes(),
											       poweroffAlarm.getDaysOfWeek());
			} else {
				poweroffTime = new int[] { 1970, 12, 1, 0, 0 };
			    
				// 广播关机开关关闭
				Intent intent = new Intent("com.ubox.auto_power_shut");
		        intent.putExtra("effective", false);
		        context.sendBroadcast(intent);
		        // With power-off disabled the final switch follows power-on alone. When power-off
		        // is enabled, enable stays true even if power-on is disabled.
		        enabled = poweronEnabled;
			}

			// 广播开关机时间和开关配置
	        Intent intent = new Intent("com.giktech.timeupdown");
	        intent.putExtra("timeon", poweronTime);
	        intent.putExtra("timeoff", poweroffTime);
	        intent.putExtra("enable", enabled);
	        context.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
}
