/*
 * Server payment configuration whose fields are all nullable, so a partial reply still parses;
 * isValid checks the required fields, and compatibleMethods picks the methods to offer.
 */
package com.example.streamingapp.data.payment

data class PaymentConfiguration(
    val schemaVersion: Int? = null,
    val configRevision: Long? = null,
    val onlineGatewayEnabled: Boolean? = null,
    val checkoutAvailable: Boolean? = null,
    val cardTransferAvailable: Boolean? = null,
    val paymentMethods: List<WebPaymentMethod>? = null,
) {
    fun compatibleMethods(): List<WebPaymentMethod> {
        // A null flag counts as off, so a missing or false flag yields no methods.
        if (onlineGatewayEnabled != true || checkoutAvailable != true) return emptyList()
        return paymentMethods
            .orEmpty()
            .filterNotNull()
            .filter {
                // Keeps enabled web methods with a well-formed id and a non-blank title of at most
                // 70 characters; of duplicate ids the first wins, and a missing displayOrder sorts
                // last, with ties ordered by id.
                it.enabled == true &&
                    it.type in setOf("web_checkout", "external_link") &&
                    methodPattern.matches(it.id.orEmpty()) &&
                    !it.title.isNullOrBlank() &&
                    it.title.length <= 70
            }
            .distinctBy { it.id }
            .sortedWith(compareBy<WebPaymentMethod> { it.displayOrder ?: Int.MAX_VALUE }.thenBy { it.id })
    }

    val isValid: Boolean
        get() = schemaVersion == 1 &&
            configRevision != null &&
            configRevision >= 0L &&
            onlineGatewayEnabled != null &&
            checkoutAvailable != null &&
            paymentMethods != null
}
