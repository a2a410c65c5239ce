/*
 * Integration tests for the plugin that copy the example project into a temporary directory,
 * append a snippet to its build script that prints labelled lines, and run an external gradle
 * process against a local Maven repository holding the built plugin jar and pom. One shared build
 * in runExample runs test, benchmark and publish with release version properties. Most tests read
 * that shared output through line(). Others make fresh copies, change properties or files, and run
 * help. gradle() fails the test on timeout or on a non-zero exit.
 */
package org.dorrenia.gradle.plugin.flam

import org.junit.BeforeClass
import org.junit.Test

import java.nio.file.Files
import java.util.concurrent.TimeUnit

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertTrue
import static org.junit.Assert.fail

/**
 * Runs Debian's Gradle on copies of example/ that apply the plugin from the jar this build made.
 */
class FlamPluginIT {
    static final String DEFAULT_REPO = '/home/example/Dropbox/repo'
    /**
     * Each println starts with a key and ": " so that line() can pick it out. The publish line is
     * printed from projectsEvaluated, so it sees tasks added after the build script is evaluated.
     * Paths have projectDir removed, so each entry is relative to the copy.
     */
    static final String REPORT = '''
if (hasProperty('noPublish')) flam.needPublish = false
println "apply: ${['java', 'idea', 'jacoco'].every { plugins.hasPlugin(it) }} $group ${flam instanceof org.dorrenia.gradle.plugin.flam.FlamConfig} ${tasks.benchmark instanceof JavaExec}"
println "version: $version"
println "flam: $flam.repoPath|$flam.benchmark"
println "paths: ${['One.java', 'Two.java', 'Three.java', 'Four.java'].collect { flam.getFilePath(it) - projectDir.path }}"
gradle.projectsEvaluated { println "publish: ${tasks.findByName('publish') != null}" }
'''
    /**
     * Set once by runExample and shared by the tests. Tests that change files use their own
     * copies, so this output stays as the shared build left it.
     */
    static File example
    static String output

    @BeforeClass
    static void runExample() {
        example = copyExample()
        output = gradle(example, '-Pmajor=1', '-Pminor=2', '-Prevision=3', '-Prelease=true', 'test', 'benchmark', 'publish')
    }

    static File copyExample() {
        File dir = Files.createTempDirectory('flam').toFile()
        ['settings.gradle', 'build.gradle', 'private.properties', 'src'].each {
            assertEquals(0, ['cp', '-r', "example/$it", dir.path].execute().waitFor())
        }
        new File(dir, 'build.gradle') << REPORT
        // This layout sits under the directory passed as maven.repo.local in gradle(), so the
        // example build can resolve plugin version 0.2.3 from it.
        File local = new File(dir, 'm2/org/bitbucket/dorrenia/gradle-plugins/0.2.3')
        local.mkdirs()
        new File(local, 'gradle-plugins-0.2.3.jar').bytes = new File('target/gradle-plugins-0.2.3.jar').bytes
        new File(local, 'gradle-plugins-0.2.3.pom').text = new File('pom.xml').text
        dir
    }

    static String gradle(File dir, String... args) {
        File log = new File(dir, 'gradle.log')
        // The GString is converted because ProcessBuilder needs a list of plain Strings. Stderr is
        // merged into the log file, so failures and line() see both streams.
        Process process = new ProcessBuilder(['gradle', '--no-daemon', "-Dmaven.repo.local=$dir/m2".toString()] + args.toList())
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start()
        if (!process.waitFor(10, TimeUnit.MINUTES)) {
            process.destroyForcibly()
            fail("gradle $args timed out")
        }
        // The log text is the assertion message, so a failing build shows its own output.
        assertEquals(log.text, 0, process.exitValue())
        log.text
    }

    static String line(String output, String key) {
        // Returns null when no line has the key. For example, "version: 1.2.3" gives "1.2.3".
        output.readLines().find { it.startsWith(key + ': ') }?.substring(key.length() + 2)
    }

    @Test
    void appliesPluginsAndSetsGroupExtensionAndBenchmarkTask() {
        assertEquals('true org.dorrenia true true', line(output, 'apply'))
    }

    @Test
    void takesVersionFromPropertiesOrKeepsTheProjectsOwn() {
        assertEquals('1.2.3', line(output, 'version'))
        File snapshot = copyExample()
        assertEquals('1.2.3-SNAPSHOT', line(gradle(snapshot, '-Pmajor=1', '-Pminor=2', '-Prevision=3', '-Prelease=false', 'help'), 'version'))
        // A non-numeric minor leaves the project's own version, unspecified.
        assertEquals('unspecified', line(gradle(snapshot, '-Pmajor=1', '-Pminor=x', '-Prevision=3', '-Prelease=true', 'help'), 'version'))
    }

    @Test
    void privatePropertiesOverrideRepoPathAndBenchmark() {
        assertEquals('repo|example.SumBenchmark', line(output, 'flam'))
        File dir = copyExample()
        File props = new File(dir, 'private.properties')
        props.text = 'flam.benchmark=other\n'
        // The repo path falls back to DEFAULT_REPO when private.properties does not set it.
        // Deleting the file also leaves the benchmark empty.
        assertEquals("$DEFAULT_REPO|other".toString(), line(gradle(dir, 'help'), 'flam'))
        props.delete()
        assertEquals("$DEFAULT_REPO|".toString(), line(gradle(dir, 'help'), 'flam'))
    }

    @Test
    void testIsFollowedByTheJacocoReport() {
        assertTrue(new File(example, 'build/reports/jacoco/test/html/index.html').isFile())
    }

    @Test
    void benchmarkRunsTheNamedBenchmark() {
        assertTrue(output.readLines().contains('example.SumBenchmark'))
        // Requires a SumBenchmark.sum throughput row followed by 3 and then a digit.
        assertTrue(output.find(/SumBenchmark\.sum\s+thrpt\s+3\s+\d/) != null)
    }

    @Test
    void publishWritesJarSourcesAndPomUnlessSwitchedOff() {
        ['example-1.2.3.jar', 'example-1.2.3-sources.jar', 'example-1.2.3.pom'].each {
            assertTrue(it, new File(example, "repo/org/dorrenia/example/1.2.3/$it").isFile())
        }
        assertEquals('true', line(output, 'publish'))
        assertEquals('false', line(gradle(copyExample(), '-PnoPublish', 'help'), 'publish'))
    }

    @Test
    void getFilePathPrefersMainResourcesThenMainJavaThenTestJavaThenTestResources() {
        File dir = copyExample()
        ['main/resources/One', 'main/java/One', 'main/java/Two', 'test/java/Two', 'test/java/Three', 'test/resources/Three'].each {
            File file = new File(dir, "src/${it}.java")
            file.parentFile.mkdirs()
            file.text = ''
        }
        // One in main/resources wins over main/java, and Two in main/java wins over test/java.
        // Three in test/java wins over test/resources. Four exists nowhere and gives an empty
        // entry.
        assertEquals('[/src/main/resources/One.java, /src/main/java/Two.java, /src/test/java/Three.java, ]',
                line(gradle(dir, 'help'), 'paths'))
    }
}
