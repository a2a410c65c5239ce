/*
 * JMH benchmark of Sum.of, returning the sum so JMH keeps the call.
 */
package example;

import org.openjdk.jmh.annotations.Benchmark;

public class SumBenchmark {
    @Benchmark
    public int sum() {
        return Sum.of(1, 2, 3);
    }
}
