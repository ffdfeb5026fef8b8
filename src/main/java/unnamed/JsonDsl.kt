package unnamed

import org.json.JSONObject

/**
 * Builds an org.json JSONObject from a block that puts its fields, e.g.
 * `JsonDsl.buildJson { put("mttid", mttid) }`.
 */
object JsonDsl {
    @JvmStatic
    fun buildJson(block: JSONObject.() -> Unit): JSONObject = JSONObject().apply(block)
}
