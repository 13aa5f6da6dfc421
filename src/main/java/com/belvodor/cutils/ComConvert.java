package com.belvodor.cutils;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common parameter conversion functions
 *
 */
public class ComConvert {

    /**
     * toInteger
     * @param o value
     * @return default 0
     */
    public static int toInteger(Object o) {
        return toInteger(o, 0);
    }

    /**
     * toInteger
     * @param o Object
     * @param defaultVal default: 0
     * @return if null return default: 0
     */
    public static int toInteger(Object o, int defaultVal) {
        try {
            return null != o
                ? Integer.parseInt(o.toString())
                : defaultVal;
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    /**
     * toLong
     * @param o value
     * @return default 0
     */
    public static long toLong(Object o) {
        return toLong(o, 0);
    }

    /**
     * toLong
     * @param o value
     * @param defaultVal default: 0
     * @return if null return default: 0
     */
    public static long toLong(Object o, long defaultVal) {
        try {
            return null != o
                    ? Long.parseLong(o.toString())
                    : defaultVal;
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    /**
     * toDouble
     * @param o value
     * @return default 0
     */
    public static double toDouble(Object o) {
        return toDouble(o, 0);
    }

    /**
     * toDouble
     * @param o Object
     * @param defaultVal default: 0
     * @return if null return default: 0
     */
    public static double toDouble(Object o, double defaultVal) {
        try {
            return null != o
                    ? Double.parseDouble(o.toString())
                    : defaultVal;
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    /**
     * toString
     * @param o Object
     * @return if null return ""
     */
    public static String toString(Object o) {
        return null != o
            ? o.toString()
            : "";
    }

    //region convert map object

    /**
     * Rebuild converted to Map
     * @param o Object
     * @return Map<String, Object>
     */
    public static Map<String, Object> toMap(Object o) {
        try {
            // The unchecked cast cannot fail at runtime here, so a non-Map value only fails later,
            // at the caller's first use as a Map.
            return !CommonUtil.isEmpty(o)
                ? (Map<String, Object>) o
                : new HashMap<>();
        } catch (Exception ex) {
            return new HashMap<>();
        }
    }

    /**
     * toListMap only for json-array convert list map
     * @param o object
     * @return List<Map<String, Object>>
     */
    public static List<Map<String, Object>> toListMap(Object o) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (null == o) {
            return dataList;
        }
        // Only ArrayList and HashMap are recognised; other List or Map types, such as
        // LinkedHashMap, produce an empty list.
        if (o instanceof ArrayList) {
            return (List<Map<String, Object>>) o;
        }
        if (o instanceof HashMap) {
            dataList.add(ComConvert.toMap(o));
        }

        return dataList;
    }

    //endregion

    //region parse double to string

    /**
     * 解析Double类型转成有效数字的字符串
     * @param value double value
     * @return same effective string
     */
    public static String parseDoubleToStr(double value){
        // Up to 19 integer and 11 fraction digits with no grouping and no trailing zeros, e.g.
        // 2.50 gives "2.5" and 3.0 gives "3".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        return decimalFormat.format(value);
    }

    //endregion

    //region chinese number parse

    /**
     * 中文数字
     */
    private static final String nums = "零一二三四五六七八九";

    /**
     * 单位
     */
    private static final String units = "十百千万亿";

    /**
     * 不同单位的具体数值
     */
    private static final int[] unitsScales = {
        10,
        100,
        1_000,
        10_000,
        100_000_000
    };

    /**
     * 无单位的中文数字转换成阿拉伯数字
     * @param str 中文数字字符串
     * @return long
     */
    private static long parseChineseNumberWithoutUnit(String str){
        long result = 0L;
        for(int idx = 0 ; idx < str.length(); idx++){
            char ch = str.charAt(idx);
            int num = nums.indexOf(ch);
            // Assert only; with assertions off an unknown char gives indexOf -1, which is added as
            // a digit and does not throw.
            assert num >= 0;
            result = result * 10 + num;
        }
        return result;
    }

    /**
     * 分解单个非个位单元
     * @param str str
     * @return double
     */
    private static double parseChineseNumberWithUnit(String str){
        if(!containsUnit(str)){
            return parseChineseNumberWithoutUnit(str);
        }

        long num = 0L;
        // lastUnit starts one past the largest unit index, so the first unit seen always counts as
        // smaller than the previous one and scales the digit before it.
        int lastUnit = units.length();
        boolean lastIsNum = false;
        Deque<Long> stack = new ArrayDeque<>();
        for(int idx = 0 ; idx < str.length(); idx++){
            char ch = str.charAt(idx);
            int unit = units.indexOf(ch);
            if(unit >= 0){
                // A leading unit stands for one of it, e.g. 十五 is 15.
                if(idx == 0){
                    num = 1;
                    lastIsNum = true;
                }
                if(lastIsNum){
                    if(unit < lastUnit){
                        // A smaller unit than the previous one scales only its own digit, e.g. 三百
                        // gives 3 * 100 = 300, pushed as one entry.
                        num *= unitsScales[unit];
                    }
                    stack.addLast(num);
                    // An equal or larger unit (万, 亿 after smaller units) multiplies everything
                    // pending below its scale instead; with nothing to fold, the text is malformed
                    // and NaN is returned.
                    if((unit >= lastUnit) && !compactStack(stack, unit)){
                        return Double.NaN;
                    }
                }else{
                    assert !lastIsNum;
                    // A unit with no digit before it is only accepted when it is at least as large
                    // as the previous unit, so 十 right after 百 with no digit in between yields
                    // NaN.
                    if(unit < lastUnit){
                        return Double.NaN;
                    }
                    if((unit >= lastUnit) && !compactStack(stack, unit)){
                        return Double.NaN;
                    }
                }
                lastUnit = unit;
                lastIsNum = false;
                num = 0;
            }else{
                // Two digits in a row are only valid when the first was 零 (num is 0); otherwise
                // the string is read as plain digits when it has no unit, or rejected.
                if(lastIsNum && (num != 0)){
                    if(!containsUnit(str)){
                        return parseChineseNumberWithoutUnit(str);
                    }else{
                        return Double.NaN;
                    }
                }
                num = nums.indexOf(ch);
                lastIsNum = true;
            }
        }

        if(lastIsNum){
            stack.addLast(num);
        }

        long total = 0;
        while(!stack.isEmpty()){
            num = stack.pollLast();
            // Entries must strictly decrease from the bottom of the stack to the top, so popping
            // from the top must find each value larger than the sum so far; e.g. 三百二十五 pushes 300,
            // 20, 5 and sums to 325. A repeat or wrong order gives NaN.
            if(num > total){
                total += num;
            }else{
                return Double.NaN;
            }
        }
        return total;
    }

    /**
     * compactStack
     * @param stack stack
     * @param unit unit
     * @return boolean
     */
    private static boolean compactStack(Deque<Long> stack, int unit){
        long unitNum = unitsScales[unit];
        long total = 0;
        boolean pop = false;
        // Folds every pending entry not larger than the unit's scale, e.g. 三千五百万: 3000 and 500 sum
        // to 3500, then times 10000 gives 35000000. Larger entries such as a folded 亿 group stay
        // below.
        while(!stack.isEmpty() && stack.peekLast() <= unitNum){
            total += stack.pollLast();
            pop = true;
        }
        if(pop){
            total *= unitsScales[unit];
            stack.addLast(total);
            return true;
        }
        return false;
    }

    /**
     * containsUnit
     * @param str str
     * @return boolean
     */
    private static boolean containsUnit(String str){
        for(int idx = 0 ; idx < str.length(); idx++){
            char ch = str.charAt(idx);
            int unit = units.indexOf(ch);
            if(unit >= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * 将中文表示的数字转换为阿拉伯数字。
     * @param str str
     * @return double such as 3.5141996221599997E8
     */
    public static double parseChineseNumber(String str){
        // 廿 and 卅 are expanded first so the unit parser only ever sees the standard digits and
        // units.
        str = str.replace("廿", "二十");
        str = str.replace("卅", "三十");
        int pointOffset = str.indexOf('点');
        String intPart = str;
        String decimalPart = "";
        if(pointOffset >= 0){
            intPart = str.substring(0, pointOffset);
            decimalPart = str.substring(pointOffset+1);
        }
        double intNumber = parseChineseNumberWithUnit(intPart);
        long decimalNumber = parseChineseNumberWithoutUnit(decimalPart);
        // keep leading zeros of the decimal part, e.g. 零五 -> .05
        StringBuilder leadingZeros = new StringBuilder();
        // Stops one before the last char so an all-zero fraction such as 零 still leaves one digit
        // for decimalNumber.
        for(int idx = 0 ; idx < decimalPart.length() - 1 && decimalPart.charAt(idx) == nums.charAt(0); idx++){
            leadingZeros.append('0');
        }
        // With no 点, decimalPart is empty, so decimalNumber is 0 and ".0" adds nothing; NaN from
        // the integer part carries through.
        return intNumber + Double.parseDouble("." + leadingZeros + decimalNumber);
    }

    //endregion
}
