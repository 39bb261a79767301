/*
 * Maps a status string to a constant, ignoring case; any string that matches no constant, such as
 * "tentative", gives UNKNOWN.
 */
package com.prirero.android.meeting

enum class MeetingStatusType private constructor(private val type: String) {

    YES("yes"),
    NO("no"),
    MAYBE("maybe"),
    UNKNOWN("unknown");

    companion object {
        fun fromString(type: String): MeetingStatusType {
            return MeetingStatusType.values().firstOrNull {
                it.type.equals(type, true)
            } ?:
                UNKNOWN
        }
    }
}
