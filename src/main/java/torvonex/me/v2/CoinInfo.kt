package torvonex.me.v2

/**
 * One coin as the Dart side stores it: the "coin" JSON of the single widget and each item of the
 * grid's "coins" array, read with Gson.
 */
data class CoinInfo(
    val name: String? = null,
    val value: String? = null,
    val price: String? = null,
    val secondPrice: String? = null,
    val showSecondPrice: Boolean? = null,
    val percent: Double? = null,
    val imagePath: String? = null,
    val unit: String? = null,
)
