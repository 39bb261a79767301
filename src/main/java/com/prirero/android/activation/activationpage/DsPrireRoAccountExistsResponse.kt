/*
 * Jackson-mapped reply saying whether an account exists; exists stays false when the field is
 * missing.
 */
package com.prirero.android.activation.activationpage

import com.fasterxml.jackson.annotation.JsonProperty

class DsPrireRoAccountExistsResponse {

    @JsonProperty("exists")
    var exists: Boolean = false
}
