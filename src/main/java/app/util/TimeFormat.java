/*
 * Formats durations as zero-padded clock text: whole seconds as mm:ss, and milliseconds as mm:ss
 * followed by tenths of a second.
 */
package app.util;

public class TimeFormat {
    public static String formatSeconds(int length){
        StringBuffer stringBuffer = new StringBuffer();
        // Minutes are not capped: 125 gives "02:05" and 6000 gives "100:00".
        int temp = length/60;
        if (temp < 10){
            stringBuffer.append("0");
        }
        stringBuffer.append(temp + ":");
        temp = length%60;
        if (temp < 10){
            stringBuffer.append("0");
        }
        stringBuffer.append(temp);
        return stringBuffer.toString();
    }

    public static String formatMillis(Integer millis){
        StringBuffer stringBuffer = new StringBuffer();
        int temp = millis/1000/60;//计算有多少分钟
        if (temp < 10){//分钟数小于10,前面补0
            stringBuffer.append("0");
        }
        stringBuffer.append(temp+":");
        temp = (millis/1000)%60;//计算有多少秒
        if (temp < 10){
            stringBuffer.append("0");
        }
        stringBuffer.append(temp+":");
        // Tenths of a second, always 0 to 9, so a leading 0 is always added: 83456 ms gives
        // "01:23:04".
        temp = (millis%1000)/100;
        if (temp < 10){
            stringBuffer.append("0");
        }
        stringBuffer.append(temp);

        return stringBuffer.toString();
    }
}
