package unnamed

class CouponsState: BaseState() {

    var userCoupons: UserCoupons? = null

    /**
     * Body aliases stay out of equals, hashCode, toString and copy.
     */
    data class UserCoupons(val qo: ArrayList<Int>, val sug: Map<String, String>, val cd: ArrayList<Coupon>) {
        // Readable aliases for the short serialized property names
        val quickOptions get() = qo
        val suggestions get() = sug
        val coupons get() = cd
    }

}
