package ad.load

/**
 * Adds the Facebook, default and MoPub layout resources beside the one chosen by LayoutStyle.
 */
abstract class AbstractStyle : LayoutStyle {

    abstract val facebookLayoutId: Int

    abstract val defaultLayoutId: Int


    abstract val mopubLayoutId: Int

}
