package com.cydanix.utils;

import com.cydanix.config.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time part of the request tokens MD5(action + salt + Config.nowTime). Callers build the token on
 * the next line, often on the UI thread, so the time is taken from the clock, in GMT.
 */
public class Nettokentime {

	public String getGMTTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Config.nowTime = format.format(new Date());
		return Config.nowTime;
	}
}
