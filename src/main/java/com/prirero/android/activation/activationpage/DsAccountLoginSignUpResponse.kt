/*
 * Jackson-mapped sign-up reply whose ok flag stays false unless the field says otherwise.
 */
package com.prirero.android.activation.activationpage

import com.fasterxml.jackson.annotation.JsonProperty

class DsAccountLoginSignUpResponse {

    @JsonProperty("ok")
    var ok: Boolean = false
}
