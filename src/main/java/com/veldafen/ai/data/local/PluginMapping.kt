/*
 * Converts between the Plugin domain model and PluginEntity. Parameter defaults and suggested
 * prompts are kept as JSON text. Writing re-encodes the map and list with org.json and sets both
 * timestamps to the same now. Reading decodes the JSON, falls back to empty collections when the
 * stored text does not parse, and marks each result as not built-in.
 */
@file:JvmName("PluginEntityKt")

package com.veldafen.ai.data.local

import com.veldafen.ai.domain.model.Plugin
import org.json.JSONArray
import org.json.JSONObject

/**
 * Entity ↔ domain mapping for the plugin store.
 */
fun Plugin.toEntity(now: Long): PluginEntity = PluginEntity(
    id = id,
    name = name,
    description = description,
    emoji = emoji,
    colorHex = colorHex,
    systemPrompt = systemPrompt,
    parameterDefaults = JSONObject(parameterDefaults).toString(),
    temperature = temperature,
    topP = topP,
    topK = topK,
    repeatPenalty = repeatPenalty,
    greeting = greeting,
    suggestedPrompts = JSONArray(suggestedPrompts).toString(),
    createdAt = now,
    updatedAt = now,
)

/**
 * isBuiltin is always false here, so every plugin read from the table counts as non-builtin.
 */
fun PluginEntity.toPlugin(): Plugin = Plugin(
    id = id,
    name = name,
    description = description,
    emoji = emoji,
    colorHex = colorHex,
    systemPrompt = systemPrompt,
    // Malformed JSON falls back to no declared parameters.
    parameterDefaults = runCatching {
        // optString turns non-string values into text: {"tone":"calm","n":3} becomes tone→"calm"
        // and n→"3".
        JSONObject(parameterDefaults).let { obj ->
            obj.keys().asSequence().associateWith { obj.optString(it) }
        }
    }.getOrDefault(emptyMap()),
    temperature = temperature,
    topP = topP,
    topK = topK,
    repeatPenalty = repeatPenalty,
    greeting = greeting,
    suggestedPrompts = runCatching {
        // Builds a list of arr.length() entries, read by index, so ["a","b"] becomes ["a","b"].
        JSONArray(suggestedPrompts).let { arr -> List(arr.length()) { arr.optString(it) } }
    }.getOrDefault(emptyList()),
    isBuiltin = false,
)
