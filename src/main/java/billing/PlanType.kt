/*
 * Names the two plans and the store sku string each one is bought with.
 */
package billing

/** The purchasable plans and their store skus. */
enum class PlanType(val sku: String) {
    LIFE_TIME("life_time"),
    LIFE_TIME_ORIGINAL("life_time_original")
}
