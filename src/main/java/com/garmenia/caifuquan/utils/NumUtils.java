/*
 * Formats numbers for display: fixed two-decimal strings, half-up rounding, lenient
 * string-to-double parsing, a price label with red-highlighted amounts, and a distance label in 米
 * or 公里. Every method is static and stateless. getPriceDesc relies on getDoubleValue, so blank or
 * unparsable amounts count as zero.
 */
package com.garmenia.caifuquan.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumUtils {

    /**
     * 将double格式化为指定位数的小数，不足的补0
     *    说明：  #代表任意数字
     */
    public static String switch2Double(double value) {
        // The pattern always shows two decimals and at least one integer digit: 5 gives "5.00" and
        // 0.5 gives "0.50". DecimalFormat rounds HALF_EVEN by default, so 0.125 gives "0.12".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(value);
    }
    public static String switch2Double(String value){
        String dff="0.00";
        try{
            // A null or empty string, or one that Double.parseDouble rejects, keeps the default
            // "0.00". For example, "abc" is caught and returns "0.00".
            if(!TextUtils.isEmpty(value)){
                DecimalFormat df = new DecimalFormat("######0.00");
                dff = df.format(Double.parseDouble(value));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return dff;
    }

    /**
     * 保留两位小数，四舍五入
     * @param value
     * @return
     */
    public static double switchTDouble(double value){
        // new BigDecimal(double) takes the exact binary value, so a half that the double cannot
        // hold exactly may round down. For example, 2.675 gives 2.67.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double getDoubleValue(String num){
        double value=0;
        // Null, empty or unparsable input leaves the result at 0.
        if(!TextUtils.isEmpty(num)){
            try {
                value=Double.parseDouble(num);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Builds "<price>元现金", "<wprice>元现金财富", or both joined by "+". Only the numeric parts are
     * coloured red. A part is omitted when it parses to zero or less, so both missing gives an
     * empty builder. For example, "10" and "5" give "10元现金+5元现金财富", with red over 0..2 and 6..7.
     */
    public static SpannableStringBuilder getPriceDesc(String price, String wprice) {
        SpannableStringBuilder stringBuffer=new SpannableStringBuilder();
        if (price == null) price = "";
        if (wprice == null) wprice = "";
        if(getDoubleValue(price)>0) {
            stringBuffer.append(price).append("元现金");
            stringBuffer.setSpan(new ForegroundColorSpan(Color.RED), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if( getDoubleValue(wprice)>0){
            if(stringBuffer.length()>0) stringBuffer.append("+");    //有现金又有财富
            // The span start is taken after the optional "+", so it lands on the first character
            // of wprice.
            int index=stringBuffer.length();
            stringBuffer.append(wprice).append("元现金财富");
            stringBuffer.setSpan(new ForegroundColorSpan(Color.RED), index, wprice.length()+index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuffer;
    }

    /**
     * 距离描述   小于1公里用m ，超过1公里采用 km
     * @param distance
     * @return
     */
    public static String getDistanceDesc( Context mContext,double distance){
        StringBuilder result=new StringBuilder();
        double minDistince=50;
        double scale=1000;
        // Anything below 50, including negative values, collapses to "< 50米".
        if(distance<minDistince){    //小于50米，显示统一
            return "< "+((int)minDistince)+"米";
        }
        if(distance<scale){    //小于1000米 以米做单位
            // Casting to int truncates rather than rounds, so 850.7 gives "850米".
            result.append( ((int) distance)).append("米");
        }else{                 //大于1000 以km作单位
            // A non-whole kilometre keeps one decimal: 2345 gives "2.3公里" and 1500 gives "1.5公里".
            // An exact multiple of 1000 has none, so 2000 gives "2公里".
            if(distance % scale !=0){     //不是整数 保留一位
                double f = distance / scale;
                DecimalFormat format=new DecimalFormat("#0.0");
                result.append(format.format(f));
            }else {
                result.append(String.valueOf( ((int) (distance / scale))));     //（int）为了去除小数
            }
            result.append("公里");
        }
        return result.toString();
    }
}
