package unnamed

import org.json.JSONObject

/**
 * Builds an org.json JSONObject from a block that puts its fields, e.g.
 * `JsonHelper.build { put("uidForProfile", uid) }`.
 */
object JsonHelper {
    @JvmStatic
    fun build(block: JSONObject.() -> Unit): JSONObject = JSONObject().apply(block)
}
