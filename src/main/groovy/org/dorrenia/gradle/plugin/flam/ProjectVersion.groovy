/*
 * Version number of the form major.minor.revision with a release flag; the constructors chain, so
 * revision defaults to 0 and release to false.
 */
package org.dorrenia.gradle.plugin.flam

class ProjectVersion {
    Integer major
    Integer minor
    Integer revision = 0
    Boolean release

    ProjectVersion(Integer major, Integer minor) {
        this.major = major
        this.minor = minor
        this.release = Boolean.FALSE
    }

    ProjectVersion(Integer major, Integer minor, Boolean release) {
        this(major, minor)
        this.release = release
    }

    ProjectVersion(Integer major, Integer minor, Integer revision, Boolean release) {
        this(major, minor, release)
        this.revision = revision
    }

    /**
     * E.g. (1, 2) prints 1.2.0-SNAPSHOT, and (1, 2, 3, true) prints 1.2.3.
     */
    @Override
    String toString() {
        "${major}.${minor}.${revision}${release?'':'-SNAPSHOT'}"
    }
}
