/*
 * Jackson-mapped response whose ok flag reports password recovery, defaulting to false.
 */
package com.prirero.android.activation.activationpage

import com.fasterxml.jackson.annotation.JsonProperty

class DsAccountLoginPasswordRecoveryResponse {

    @JsonProperty("ok")
    var ok: Boolean = false
}
