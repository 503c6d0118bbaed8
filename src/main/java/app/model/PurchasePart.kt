package app.model

/**
 * One row of PartsAdapter, by position: PPTHistory passes a subscription's id, start date, end
 * date, creation date and promotional flag.
 */
class PurchasePart(val title: String, val quantity: String, val code: String, val total: String, val status: String)
