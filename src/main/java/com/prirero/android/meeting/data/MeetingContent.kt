/*
 * Holds one meeting as Jackson reads it from JSON. Nullable string and list fields stay private
 * behind getters that turn null into an empty string or list, while numeric fields are used as
 * given.
 */
package com.prirero.android.meeting.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.models.block.BlockContent

@JsonIgnoreProperties(ignoreUnknown = true)
data class MeetingContent (
        @JsonProperty("duration")
        val duration: Int,

        @JsonProperty("inviter")
        private val _inviter: String?,

        @JsonProperty("location")
        private val _location: String?,

        @JsonProperty("notes")
        private val _notes: String?,

        @JsonProperty("title")
        private val _title: String?,

        @JsonProperty("status")
        private var _status: String?,

        @JsonProperty("start_time")
        val startTime: Long,

        @JsonProperty("end_time")
        val endTime: Long,

        @JsonProperty("participants")
        private val _participants: List<MeetingParticipant>?,

        @JsonProperty("timestamp")
        val timestamp: Int,

        @JsonProperty("owner")
        private val _owner: String?
) : BlockContent() {

    val inviter get() = _inviter ?: ""

    val location get() = _location ?: ""

    val notes get() = _notes ?: ""

    val title get() = _title ?: ""

    /**
     * This is the only mutable property, and its setter writes the private backing field, so later
     * reads return the new value.
     */
    var status
        get() = _status ?: ""
        set(value) { _status = value }

    /**
     * When the list is absent, each read builds a new empty list, so changes made to it are not
     * kept.
     */
    val participants get() = _participants ?: ArrayList()

    val owner get() = _owner ?: ""

}
