/*
 * Holds plugin settings for a Gradle project, lets a properties file override the repository path
 * and benchmark name, and finds source-set files by name suffix.
 */
package org.dorrenia.gradle.plugin.flam

import org.gradle.api.Project

class FlamConfig {
    Project project

    def repoPath = '/home/example/Dropbox/repo'
    def benchmark = ''
    def needPublish = true

    FlamConfig(Project project) {
        this.project = project
    }

    /**
     * Checks main resources, main java, test java, then test resources, and returns the first
     * match's path as a String, so earlier sets win; no match gives ''.
     */
    String getFilePath(String name) {
        String res = project
                .sourceSets
                .main
                .resources
                .find { it.name.endsWith(name) }

        if (res == null) {
            res = project
                    .sourceSets
                    .main
                    .java
                    .find { it.name.endsWith(name) }
        }
        if (res == null) {
            res = project
                    .sourceSets
                    .test
                    .java
                    .find { it.name.endsWith(name) }
        }
        if (res == null) {
            res = project
                    .sourceSets
                    .test
                    .resources
                    .find { it.name.endsWith(name) }
        }
        if (res == null) {
            res = ''
        }
        return res
    }

    def mergeProperties(String privatePropertiesPath) {
        File propsFile = new File(privatePropertiesPath)
        // A missing file leaves both fields untouched; otherwise absent keys reset them to
        // defaults, and the benchmark value ends as the method's result.
        if(propsFile.exists()) {
            def props = new Properties()
            propsFile.withInputStream {
                props.load(it)
            }
            repoPath = props.getOrDefault('flam.repoPath','/home/example/Dropbox/repo')
            benchmark = props.getOrDefault('flam.benchmark','')
            benchmark
        }
    }

}
