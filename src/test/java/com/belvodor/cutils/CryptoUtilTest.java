/*
 * Exercises CryptoUtil's local modes 1, 98 and 99 and its pass-through mode 0, always with one
 * fixed key. Covers string round trips, the defaults set by initSymmetricCrypto, the hex HMAC,
 * dotted-path field lookup, and in-place encryption of map and object fields by path. The no-key
 * calls read static defaults shared by all tests, so each test that uses them calls
 * initSymmetricCrypto itself first.
 */
package com.belvodor.cutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CryptoUtilTest {

    private static final String KEY = "cutils-test-key";

    /**
     * A public static nested class with public fields, so the object round trip can read and set
     * them without accessors.
     */
    public static class Person {
        public String name;
        public String phone;
    }

    @Test
    void getFieldStringFollowsNestedMapsAndLists() {
        Map<String, Object> data = CommonUtil.parseMap(
                "{\"a\":{\"b\":{\"c\":5.0,\"d\":\"x\"}},\"list\":[{\"b\":1},{\"b\":2}],\"n\":\"7\"}");
        // a.b.c holds the double 5.0. With true it loses its ".0" and gives "5"; with false it
        // stays "5.0". The non-numeric "x" at a.b.d gives "" under true, and the numeric text "7"
        // at n gives "7".
        assertEquals("5.0", CryptoUtil.getField_String(data, "a.b.c", false));
        assertEquals("5", CryptoUtil.getField_String(data, "a.b.c", true));
        assertEquals("", CryptoUtil.getField_String(data, "a.b.d", true));
        // A path that passes through a list collects the field from each element, so list.b gives
        // [1, 2], written as the list's text form.
        assertEquals("[1, 2]", CryptoUtil.getField_String(data, "list.b", null));
        assertEquals("7", CryptoUtil.getField_String(data, "n", true));
        // A missing middle key gives "" instead of throwing.
        assertEquals("", CryptoUtil.getField_String(data, "a.x.c", false));
    }

    @Test
    void stringRoundTripInEachLocalMode() {
        for (String mode : new String[]{"1", "98", "99"}) {
            String encrypted = CryptoUtil.getEncryptString(mode, KEY, "明文 text");
            assertNotEquals("明文 text", encrypted);
            assertEquals("明文 text", CryptoUtil.getDecryptString(mode, KEY, encrypted));

            // initSymmetricCrypto stores the mode and key as the defaults for the one-argument
            // calls. Those calls must reproduce the three-argument cipher exactly, so encryption
            // in these modes gives the same output for the same key and text.
            CryptoUtil.initSymmetricCrypto(mode, KEY);
            // a call with its own key leaves the defaults alone
            assertNotEquals(encrypted, CryptoUtil.getEncryptString(mode, "other-key", "明文 text"));
            assertEquals(encrypted, CryptoUtil.getEncryptString("明文 text"));
            assertEquals("明文 text", CryptoUtil.getDecryptString(encrypted));
        }
    }

    @Test
    void valuesPassThroughWhereNothingIsEncrypted() {
        // Mode 0 returns values as they are in both directions.
        assertEquals("plain", CryptoUtil.getEncryptString("0", KEY, "plain"));
        assertEquals("plain", CryptoUtil.getDecryptString("0", KEY, "plain"));
        // a text that was never encrypted decrypts to itself
        assertEquals("never encrypted", CryptoUtil.getDecryptString("1", KEY, "never encrypted"));
    }

    @Test
    void hmacIsTheSm3HexOutsideMode6() {
        // The expected value is the 32-byte result, in 64 lowercase hex digits, for KEY and "abc".
        // Any change to how the key is taken or to the algorithm breaks this test.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                CryptoUtil.getHmacEncryptString("1", KEY, "abc"));
    }

    @Test
    void mapFieldsRoundTrip() {
        String json = "{\"name\":\"张三\",\"a\":{\"b\":{\"c\":\"deep\"},\"keep\":\"k\"},\"tags\":[\"t1\",\"\",\"t2\"]}";

        Map<String, Object> all = new LinkedHashMap<>(Map.of("name", "张三", "age", 30));
        // A null field list selects every top-level field, numbers included. After decryption, age
        // comes back as the string "30" rather than the number 30; the empty string used for
        // decryption selects all fields in the same way.
        CryptoUtil.encryptMapFields(all, null, "1", KEY);
        assertNotEquals("张三", all.get("name"));
        assertNotEquals("30", all.get("age"));
        CryptoUtil.decryptMapFields(all, "", "1", KEY);
        assertEquals(Map.of("name", "张三", "age", "30"), all);

        Map<String, Object> map = CommonUtil.parseMap(json);
        // Comma-separated dotted paths choose the fields, and fields not named, such as name and
        // a.keep, stay plain. An empty string inside the tags list is dropped, so the three tags
        // become two.
        CryptoUtil.encryptMapFields(map, "a.b.c,tags", "1", KEY);
        assertEquals("张三", map.get("name"));
        Map<String, Object> a = ComConvert.toMap(map.get("a"));
        assertEquals("k", a.get("keep"));
        assertNotEquals("deep", ComConvert.toMap(a.get("b")).get("c"));
        List<?> tags = (List<?>) map.get("tags");
        assertEquals(2, tags.size());
        assertNotEquals("t1", tags.get(0));

        // Decrypting the same paths restores "deep", and the tags come back as an ArrayList of the
        // two non-empty values.
        CryptoUtil.decryptMapFields(map, "a.b.c,tags", "1", KEY);
        assertEquals("deep", CryptoUtil.getField_String(map, "a.b.c", false));
        assertEquals(new ArrayList<>(List.of("t1", "t2")), map.get("tags"));

        // a path that is missing part way leaves the map as it is
        Map<String, Object> untouched = CommonUtil.parseMap(json);
        CryptoUtil.encryptMapFields(untouched, "a.x.c", "1", KEY);
        assertEquals(CommonUtil.parseMap(json), untouched);
    }

    @Test
    void objectFieldsRoundTripThroughJson() {
        Person person = new Person();
        person.name = "李四";
        person.phone = "13800000000";

        CryptoUtil.initSymmetricCrypto("1", KEY);
        // With no mode or key given, the defaults set just above are used. The result is a new
        // object, and the original person keeps its plain phone.
        Person encrypted = CryptoUtil.encryptObjectFields(person, "phone");
        assertEquals("李四", encrypted.name);
        assertNotEquals("13800000000", encrypted.phone);
        assertEquals("13800000000", person.phone);

        // Decrypts with mode 1 and the same key passed explicitly, which matches the defaults that
        // encrypted it.
        Person decrypted = CryptoUtil.decryptObjectFields(encrypted, "phone", "1", KEY);
        assertEquals("13800000000", decrypted.phone);
    }
}
