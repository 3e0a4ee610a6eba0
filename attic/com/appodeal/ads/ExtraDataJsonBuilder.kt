/*
 * Copies each entry of the shared ExtraData.extraData map into the given builder, sending
 * JSONObject values to hasObject, JSONArray values to hasArray and all other values to hasValue.
 */
package com.appodeal.ads

import com.appodeal.ads.ext.JsonObjectBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementing the function type lets this singleton be passed wherever a (JsonObjectBuilder) ->
 * Unit block is expected.
 */
object ExtraDataJsonBuilder : (JsonObjectBuilder) -> Unit {

    override fun invoke(builder: JsonObjectBuilder) {
        // An empty map makes no builder calls.
        ExtraData.extraData.entries.forEach { (key, value) ->
            when (value) {
                is JSONObject -> {
                    builder.hasObject(key, value)
                }

                is JSONArray -> {
                    builder.hasArray(key, value)
                }

                else -> {
                    builder.hasValue(key, value)
                }
            }
        }
    }
}
