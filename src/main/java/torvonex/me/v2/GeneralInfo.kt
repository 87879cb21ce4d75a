package torvonex.me.v2

/**
 * Dollar, euro and gold prices with their percent changes, as text: the "general_info" JSON,
 * read with Gson.
 */
data class GeneralInfo(
    val dollarPrice: String? = null,
    val dollarPercent: String? = null,
    val euroPrice: String? = null,
    val euroPercent: String? = null,
    val goldPrice: String? = null,
    val goldPercent: String? = null,
)
