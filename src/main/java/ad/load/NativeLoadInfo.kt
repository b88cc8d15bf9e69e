/*
 * Pairs an ad unit id with the layout style its native ad is shown in.
 */
package ad.load

class NativeLoadInfo(uAdid: UniqueAdId, style: LayoutStyle) {

    var uAdid: UniqueAdId
    var style: LayoutStyle

    init {
        this.uAdid = uAdid
        this.style = style
    }

}
