/*
 * Adds any number of ints, giving zero for none; overflow wraps.
 */
package example;

public class Sum {
    public static int of(int... values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }
}
