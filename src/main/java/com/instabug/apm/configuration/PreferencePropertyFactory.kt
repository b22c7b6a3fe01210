/*
 * Makes delegated properties over SharedPreferences. Each property reads and writes its key as the
 * type of its default (Boolean, Int or Float), and clear removes the key so the default comes back.
 */
package com.instabug.apm.configuration

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferencePropertyFactory(private val preferences: SharedPreferences) {

    fun <T> create(key: String, defaultValue: T): PreferenceProperty<T> =
        PreferenceProperty(preferences, key, defaultValue)
}

class PreferenceProperty<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (defaultValue) {
        is Boolean -> preferences.getBoolean(key, defaultValue)
        is Int -> preferences.getInt(key, defaultValue)
        is Float -> preferences.getFloat(key, defaultValue)
        else -> throw IllegalArgumentException("Unsupported preference type for $key")
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
        editor.apply()
    }

    fun clear() {
        preferences.edit().remove(key).apply()
    }
}
