/*
 * Holds an ad unit id string and an enabled flag that starts false.
 */
package ad.load

class UniqueAdId(id: String) {

    var adid: String
    var isEnabled: Boolean = false

    init {
        this.adid = id
    }

}
