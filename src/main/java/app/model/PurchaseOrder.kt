package app.model

/**
 * A top-up purchase order as the purchase-orders endpoint lists it. The empty-state row carries
 * only a description, so every field may be missing.
 */
class PurchaseOrder(
    val id: String? = null,
    val reference: String? = null,
    val description: String? = null,
    val expiration: String? = null,
    val value: String? = null,
    val currency: String? = null,
    val checkout: String? = null
) {
    val name: String? get() = reference
    val date: String? get() = expiration
    val note: String? get() = description
    val amount: String? get() = value?.let { if (currency != null) "$it $currency" else it }
    val link: String? get() = checkout
}
