/*
 * Converts timestamp strings between a UTC form with a literal Z suffix, a plain "yyyy-MM-dd
 * HH:mm:ss" wall-clock form, and a form ending in "+08:00". Each function builds its own
 * formatters on every call, so calls share no formatter state.
 */
package com.hjq.base.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtils {
    /**
     * UTC to 北京:将后端返回的UTC时间 转换成想要的北京时间 yyyy-MM-dd HH:mm:ss
     */
    fun dealDateFormat(oldDateStr: String): String {
        //时间格式化对象，yyyy-MM-dd'T'HH:mm:ss.SSS'Z'格式
        val utcFormater = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.UK
        )
        // The quoted 'Z' is matched as a plain character and the fields are read in the device's
        // default zone. The eight-hour shift comes from the calendar below. Input without
        // milliseconds throws ParseException.
        val gpsUTCDate = utcFormater.parse(oldDateStr)
        //Fri May 31 06:11:14 +0000 2019格式的时间对象
        val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK)
        //格式化为yyyy-MM-dd HH:mm:ss，中文大陆时间
        val format: DateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        /*
         * 对Date进行加8小时操作
         */
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = gpsUTCDate
        // The calendar is lenient, so hours past the end of the day carry over. For example,
        // "2019-05-31T20:30:00.000Z" is HOUR 8 PM, becomes HOUR 16 PM and prints "2019-06-01
        // 04:30:00".
        calendar[Calendar.HOUR] = calendar[Calendar.HOUR] + 8

        //输出北京时间
        return format.format(calendar.time)
    }

    /**
     * 时间日期格式化：yyyy-MM-dd HH:mm:ss字符串转为yyyy-MM-dd'T'HH:mm:ss.SSS'Z'格式
     * @param oldDateStr
     */
    fun dealDateFormatReverse2Z(oldDateStr: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Pinning the zone makes the result independent of the device's zone.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")
        val parse: Date = simpleDateFormat.parse(oldDateStr)
        // Read as Beijing time and written as UTC, undoing dealDateFormat's 8 hours.
        // Example: "2019-05-31 14:11:14" gives "2019-05-31T06:11:14.000Z".
        val genTimeReqUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.CHINA)
        genTimeReqUTC.timeZone = TimeZone.getTimeZone("UTC")
        return genTimeReqUTC.format(parse)
    }

    /**
     * 时间日期格式化：yyyy-MM-dd HH:mm:ss字符串转为yyyy-MM-dd'T'HH:mm:ss.SSS'+08:00'格式
     * @param oldDateStr
     */
    fun dealDateFormatReverse2X(oldDateStr: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Parsing and formatting both use the device zone, so the digits pass through unchanged:
        // "2019-05-31 14:11:14" gives "2019-05-31T14:11:14.000+08:00".
        val parse: Date = simpleDateFormat.parse(oldDateStr)
        val genTimeReqUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.CHINA)
        return genTimeReqUTC.format(parse) + "+08:00"
    }

}
