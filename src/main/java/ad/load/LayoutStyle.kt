/*
 * Gives the layout resource id that a native ad view is inflated from.
 */
package ad.load

interface LayoutStyle {


    val layoutId: Int

}
