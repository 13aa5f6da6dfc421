/*
 * Checks ComConvert's lenient conversions. Unparsable text or null falls back to zero or to the
 * given default. toListMap keeps a list by identity, wraps a map and drops anything else.
 * parseDoubleToStr drops trailing zeros, and parseChineseNumber reads Chinese numerals or yields
 * NaN when they are malformed.
 */
package com.belvodor.cutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComConvertTest {

    @Test
    void conversionsFallBackToTheirDefaults() {
        assertEquals(12, ComConvert.toInteger("12"));
        // "1.5" is not integer text, so toInteger gives the default 0 rather than truncating it to
        // 1.
        assertEquals(0, ComConvert.toInteger("1.5"));
        assertEquals(7, ComConvert.toInteger(null, 7));
        // The value is above Integer.MAX_VALUE, which shows that toLong parses the full long
        // range.
        assertEquals(12345678901L, ComConvert.toLong("12345678901"));
        assertEquals(-1L, ComConvert.toLong("x", -1L));
        assertEquals(2.5, ComConvert.toDouble("2.5"));
        assertEquals(0.0, ComConvert.toDouble(null));
        assertEquals("", ComConvert.toString(null));
        assertEquals("3", ComConvert.toString(3));
        assertTrue(ComConvert.toMap(null).isEmpty());
    }

    @Test
    void toListMapTakesAListAsItIsAndWrapsAMap() {
        List<Map<String, Object>> list = new ArrayList<>();
        assertSame(list, ComConvert.toListMap(list));
        Map<String, Object> map = new HashMap<>(Map.of("a", 1));
        assertEquals(List.of(map), ComConvert.toListMap(map));
        assertTrue(ComConvert.toListMap("text").isEmpty());
    }

    @Test
    void parseDoubleToStrKeepsOnlyEffectiveDigits() {
        assertEquals("2.5", ComConvert.parseDoubleToStr(2.50));
        assertEquals("3", ComConvert.parseDoubleToStr(3.0));
        // Large values keep plain notation; Double.toString would give 1.234567890125E10 here.
        assertEquals("12345678901.25", ComConvert.parseDoubleToStr(12345678901.25));
    }

    @Test
    void parseChineseNumber() {
        // Traced: 三百二十五 is 3×100 + 2×10 + 5. In 三千五百万, 3500 is read under the 万 unit, giving
        // 35,000,000. 零 only fills a gap, so 一千零五 is 1005. A leading 十 counts as 10, and 廿 and 卅
        // count as 20 and 30.
        assertEquals(325, ComConvert.parseChineseNumber("三百二十五"));
        assertEquals(35_000_000, ComConvert.parseChineseNumber("三千五百万"));
        assertEquals(1005, ComConvert.parseChineseNumber("一千零五"));
        assertEquals(15, ComConvert.parseChineseNumber("十五"));
        assertEquals(23, ComConvert.parseChineseNumber("廿三"));
        assertEquals(31, ComConvert.parseChineseNumber("卅一"));
        // Digits after 点 are read one by one as decimals, so 三点零五 is 3.05; the result is a double
        // and is compared with a tolerance.
        assertEquals(3.05, ComConvert.parseChineseNumber("三点零五"), 1e-9);
        // With no unit characters, the digits are read by position like Arabic digits, so 一二零 is
        // 120.
        assertEquals(120, ComConvert.parseChineseNumber("一二零"));
    }

    @Test
    void parseChineseNumberGivesNaNForMalformedText() {
        // NaN cases: two digits in a row before a unit, units with no digit at all, and the same
        // unit sequence repeated.
        assertTrue(Double.isNaN(ComConvert.parseChineseNumber("三三十")));
        assertTrue(Double.isNaN(ComConvert.parseChineseNumber("百十")));
        assertTrue(Double.isNaN(ComConvert.parseChineseNumber("五十五十")));
    }
}
