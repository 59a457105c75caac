/*
 * Checks that OptionalPresent equals another OptionalPresent of an equal value but never the bare
 * value. It hashes as a fixed constant plus the value's hash and prints as "Optional.of(value)".
 */
package app.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class OptionalPresentTest {
    @Test
    public void presentValuesCompareHashAndPrintByTheirValue() {
        Optional<String> a = new OptionalPresent<>("cane");
        assertEquals(new OptionalPresent<>("cane"), a);
        assertNotEquals(new OptionalPresent<>("gatto"), a);
        assertNotEquals("cane", a);
        assertEquals(0x598DF91C + "cane".hashCode(), a.hashCode());
        assertEquals("Optional.of(cane)", a.toString());
    }
}
