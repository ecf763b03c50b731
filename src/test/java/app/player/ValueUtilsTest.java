/*
 * Unit tests of ValueUtils parsing and checks, covering a leading space, an empty string, an empty
 * array and a whitespace-only string.
 */
package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueUtilsTest {
    @Test
    public void parsesDigitsAndSpaces() {
        // Spaces are skipped and each digit becomes one element; an empty string yields null, not
        // an empty array.
        assertArrayEquals(new int[]{1, 2, 3}, ValueUtils.parseDigits(" 1 2 3"));
        assertNull(ValueUtils.parseDigits(""));
    }

    @Test
    public void containsFindsOnlyListedValues() {
        assertTrue(ValueUtils.contains(new int[]{0, 2, 3}, 3));
        assertFalse(ValueUtils.contains(new int[]{0, 2, 3}, 1));
        assertFalse(ValueUtils.contains(new int[0], 1));
    }

    @Test
    public void onlyNullAndEmptyAreEmpty() {
        assertFalse(ValueUtils.isNotEmpty(null));
        assertFalse(ValueUtils.isNotEmpty(""));
        // A single space counts as not empty, so this is a null-or-zero-length check, not a blank
        // check.
        assertTrue(ValueUtils.isNotEmpty(" "));
    }
}
