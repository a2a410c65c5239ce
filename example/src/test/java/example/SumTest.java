/*
 * JUnit check that Sum.of adds one, two and three to six.
 */
package example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SumTest {
    @Test
    public void addsAllValues() {
        assertEquals(6, Sum.of(1, 2, 3));
    }
}
