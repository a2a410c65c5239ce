/*
 * Configures a Java project in one step: it applies the Java, IDEA and JaCoCo plugins, sets the
 * version and group, adds the dependencies and a `benchmark` task, and creates the `flam`
 * extension. Settings from the build script are read in two ways. Repository and publishing setup
 * waits until the project has been evaluated. The benchmark argument is read only when that task
 * runs.
 */
package org.dorrenia.gradle.plugin.flam

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.JavaPlugin
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.bundling.Jar
import org.gradle.plugins.ide.idea.IdeaPlugin
import org.gradle.testing.jacoco.plugins.JacocoPlugin
import org.gradle.api.publish.maven.plugins.MavenPublishPlugin
import org.gradle.api.publish.maven.MavenPublication

class FlamPlugin implements Plugin<Project> {

    @Override
    void apply(final Project project) {
        project.plugins.apply JavaPlugin
        project.plugins.apply IdeaPlugin
        project.plugins.apply JacocoPlugin

        // Runs before the `flam` extension exists, so the version can only come from project
        // properties.
        project.version = loadVersion(project)
        project.extensions.create('flam', FlamConfig, project)
        // Loads `private.properties` from the root project directory into the extension.
        project.flam.mergeProperties(project.rootDir.absolutePath + "/private.properties")

        setDependencies project
        // Whenever `test` runs, the coverage report follows it.
        project.tasks.test.finalizedBy project.tasks.jacocoTestReport
        initBenchmark project
        project.group = "org.dorrenia"

        // The build script sets the `flam` values after `apply` returns, so `repoPath` and
        // `needPublish` are read only once evaluation has finished.
        project.afterEvaluate {
            setEnvironment project
            if (project.flam.needPublish) {
                project.plugins.apply MavenPublishPlugin
                configPublishing project
            }
        }
    }

    void setEnvironment(final Project project) {
        project.repositories {
            maven { url project.flam.repoPath }
        }
    }

    def configPublishing(final Project project) {
        // The `sources` classifier keeps this jar apart from the main jar in the publication
        // below.
        project.getTasks().create("sourcesJar", Jar) {
            classifier = 'sources'
            from project.sourceSets.main.allSource
        }

        project.publishing {
            publications {
                main(MavenPublication) {
                    from project.components.java
                    artifact project.sourcesJar
                }
            }
            repositories {
                maven {
                    url project.flam.repoPath
                }
            }
        }
    }

    def setDependencies(final Project project) {
        project.repositories {
            mavenCentral()
        }

        project.dependencies {
            compile('org.assertj:assertj-core:3.3.0')
            compile('org.slf4j:slf4j-api:1.7.19')

            testCompile('ch.qos.logback:logback-classic:1.1.6')
            testCompile('org.bitbucket.dorrenia:gradle-plugins:0.2.3')
            testCompile('org.openjdk.jmh:jmh-core:1.11.3')
            testCompile('org.openjdk.jmh:jmh-generator-annprocess:1.11.3')
            testCompile('org.mockito:mockito-all:2.0.2-beta')
            testCompile('org.spockframework:spock-core:1.0-groovy-2.4')
        }
    }

    def initBenchmark(final Project project) {
        Task benchmark = project.task(type: JavaExec, dependsOn: [project.classes, project.testClasses], 'benchmark') {
            group = 'verification'
            classpath = project.sourceSets.test.runtimeClasspath
            main = 'org.dorrenia.gradle.plugin.flam.Benchmark'
        }

        // `doFirst` reads `flam.benchmark` at execution time, so the value from the build script
        // is used.
        benchmark.doFirst {
            args = [project.flam.benchmark]
        }
    }

    // Falls back to the project's own version when the version properties are missing or invalid
    def loadVersion(Project project) {
        // Any missing property yields null, and the conversion call on null throws. For example,
        // major=1, minor=2, revision=3 and release=true give ProjectVersion(1, 2, 3, true).
        try {
            def major = project.properties['major'].toInteger()
            def minor = project.properties['minor'].toInteger()
            def revision = project.properties['revision'].toInteger()
            def release = project.properties['release'].toBoolean()
            return new ProjectVersion(major, minor, revision, release)
        } catch (Exception e) {
            return project.version
        }
    }
}
