/*
 * Jackson-mapped sign-in reply carrying either a token or an error string, each left null when the
 * field is absent.
 */
package com.prirero.android.activation.activationpage

import com.fasterxml.jackson.annotation.JsonProperty

class DsAccountLoginSignInResponse {

    @JsonProperty("token")
    var token: String? = null
    @JsonProperty("error")
    var error: String? = null
}
