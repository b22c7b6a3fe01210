/*
 * Parses one feature's section of the server configuration into its settings store.
 */
package com.instabug.apm.configuration

import org.json.JSONObject

interface ConfigurationParser {

    fun parseConfiguration(config: JSONObject?)

    fun reset()
}
