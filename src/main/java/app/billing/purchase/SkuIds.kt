/*
 * Product ids that make up BillingManager's default SKU list for purchase queries.
 */
package app.billing.purchase

object SkuIds {
    const val SKU_TRY_FREE_3_DAYS = "free_vpn_try_free_3_days"
    const val SKU_PER_YEAR = "free_vpn_pre_year"
    const val SKU_PER_MONTH = "free_vpn_per_month"
}
