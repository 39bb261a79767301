/*
 * Jackson-mapped response holding a password check's integer score, defaulting to zero.
 */
package com.prirero.android.activation.activationpage

import com.fasterxml.jackson.annotation.JsonProperty

class DsAccountLoginPasswordCheckResponse {

    @JsonProperty("score")
    var score: Int = 0
}
