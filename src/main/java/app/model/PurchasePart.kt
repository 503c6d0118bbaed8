package app.model

/**
 * One PPT subscription as the history lists it: the row shows the id as title, the start and end
 * dates, the creation date, and hides the status icon when it is not promotional ("0").
 */
class PurchasePart(
    val title: String,
    val quantity: String,
    val code: String,
    val total: String,
    val status: String
)
