package ad.load

/**
 * Adds a size and padding on top of the layout resource chosen by LayoutStyle.
 */
abstract class AbstractStyle : LayoutStyle {

    abstract val width: Int

    abstract val height: Int


    abstract val padding: Int

}
