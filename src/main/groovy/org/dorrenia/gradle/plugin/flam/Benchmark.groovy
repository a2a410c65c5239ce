/*
 * Entry point that runs the JMH benchmarks selected by the first argument.
 */
package org.dorrenia.gradle.plugin.flam

import org.openjdk.jmh.runner.Runner
import org.openjdk.jmh.runner.options.OptionsBuilder
import org.openjdk.jmh.runner.options.TimeValue

class Benchmark {
    static void main(String... args) {
        System.out.println(args[0])
        // The include pattern is a regex, so an argument "a.B" picks every benchmark whose name
        // starts with a.B, whatever follows.
        new Runner(new OptionsBuilder()
                .include(args[0] + ".*")
                .forks(1)
                .warmupTime(TimeValue.seconds(3))
                .warmupIterations(3)
                .measurementTime(TimeValue.seconds(3))
                .measurementIterations(3)
                .build()).run()
    }
}
