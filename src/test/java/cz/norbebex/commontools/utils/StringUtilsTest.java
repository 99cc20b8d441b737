/*
 * Pins StringUtils helpers with small fixed inputs. The cases cover search by equality including
 * null, integer parsing limits, padding, list and string splitting, and length in bytes of a given
 * encoding.
 */
package cz.norbebex.commontools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void containsFindsEqualValuesAndNull() {
        String[] array = {"a", null, "c"};
        // new String makes a distinct object, so this proves that contains compares with equals
        // rather than by reference.
        assertTrue(StringUtils.contains(array, new String("c")));
        assertTrue(StringUtils.contains(array, null));
        assertFalse(StringUtils.contains(array, "b"));
    }

    @Test
    void canBeStringInteger() {
        assertTrue(StringUtils.canBeStringInteger("-123"));
        assertFalse(StringUtils.canBeStringInteger("12a"));
        assertFalse(StringUtils.canBeStringInteger(null));
        // This is one above Integer.MAX_VALUE (2147483647), so a value that overflows int is
        // rejected too.
        assertFalse(StringUtils.canBeStringInteger("2147483648"));
    }

    @Test
    void doplnZnakyPredCislo() {
        assertEquals("***42", StringUtils.doplnZnakyPredCislo(42, 5, '*'));
        // A number already longer than the width comes back unpadded, not cut.
        assertEquals("123456", StringUtils.doplnZnakyPredCislo(123456, 3, '0'));
    }

    @Test
    void getFormatedNumber() {
        // The prefix comes first, then 12 padded to 6 digits, then the suffix.
        assertEquals("f000012.xml", StringUtils.getFormatedNumber("f", 6, 12, ".xml"));
    }

    @Test
    void removeNullFromListRemovesNeighbouringNulls() {
        List<String> list = new ArrayList<>(Arrays.asList(null, "a", null, null, "b", null));
        assertEquals(Arrays.asList("a", "b"), StringUtils.removeNullFromList(list));
    }

    @Test
    void split() {
        // Without the flags the spaces stay, and a trailing separator yields a final empty string.
        assertEquals(Arrays.asList("a", " b ", ""), StringUtils.split("a; b ;", ';', false, false));
        // With both flags true, the parts are trimmed and the blank middle part comes back as
        // null.
        assertEquals(Arrays.asList("a", null, "b"), StringUtils.split("a, ,b", ',', true, true));
    }

    @Test
    void removeEnter() {
        // Line breaks are dropped, not replaced with spaces, so a, CRLF, b joins to ab.
        assertEquals("ab c", StringUtils.removeEnter("a\r\nb c\n"));
    }

    @Test
    void trimTextToLengthCutsMultiByteText() throws UnsupportedEncodingException {
        // "žlu" zabira 4 byty, 5. byte je pulka "ť"; posledni znak se po oriznuti vzdy zahodi
        assertEquals("\u017elu", StringUtils.trimTextToLength("\u017elu\u0165ou\u010dk\u00fd", 5, "UTF-8"));
        // Text within the byte limit comes back unchanged, and a null encoding is accepted.
        assertEquals("kr\u00e1tk\u00fd", StringUtils.trimTextToLength("kr\u00e1tk\u00fd", 20, null));
    }

    @Test
    void getTextLength() {
        // The first letter takes two bytes in UTF-8 but one in ISO-8859-2, hence 4 here and 3
        // below.
        assertEquals(4, StringUtils.getTextLength("\u010dau", null));
        assertEquals(3, StringUtils.getTextLength("\u010dau", "ISO-8859-2"));
        // An unknown encoding name gives -1 instead of an exception.
        assertEquals(-1, StringUtils.getTextLength("\u010dau", "no-such-encoding"));
    }

    @Test
    void trimString() {
        assertEquals("a", StringUtils.trimString("xy-axyx", "xy-"));
        assertEquals("a b", StringUtils.trimString("  a b ", ""));
    }

    @Test
    void removeDiacritics() {
        assertEquals("Prilis zlutoucky kun", StringUtils.removeDiacritics("P\u0159\u00edli\u0161 \u017elu\u0165ou\u010dk\u00fd k\u016f\u0148"));
    }
}
