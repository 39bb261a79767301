/*
 * Holds one meeting participant read by Jackson from JSON, skipping unknown keys. Every field is a
 * private nullable string exposed through a getter that returns an empty string when the key is
 * missing or null, so callers get no null from these getters.
 */
package com.prirero.android.meeting.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class MeetingParticipant(
        @JsonProperty("id")
        private val _id: String?,

        @JsonProperty("first_name")
        private val _name: String?,

        @JsonProperty("last_name")
        private val _lastName: String?,

        @JsonProperty("full_name")
        private val _fullName: String?,

        @JsonProperty("company")
        private val _company: String?,

        @JsonProperty("image_url")
        private val _imageUrl: String?,

        @JsonProperty("position")
        private val _position: String?
) {

    val id get() = _id ?: ""

    /**
     * This reads the first_name key, not a full name.
     */
    val name get() = _name ?: ""

    val lastName get() = _lastName ?: ""

    val fullName get() = _fullName ?: ""

    val company get() = _company ?: ""

    val imageUrl get() = _imageUrl ?: ""

    val position get() = _position ?: ""

}
