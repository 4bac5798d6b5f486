package com.dratetia.garbageclassification.model

/**
 * Cities and their garbage types, both keyed by city code.
 */
class GarbageModel(
    val cityList: Map<String, GarbageCityModel>? = null,
    val typeList: Map<String, List<TypeEnumModel>>? = null
)

class GarbageCityModel(val code: String, val name: String)

/**
 * A garbage type of a city; startPosition is its header row in the category list.
 */
class TypeEnumModel(
    val name: String? = null,
    val desc: String? = null,
    val base_type: Int = 0,
    val icon_color: String? = null,
    val icon_l_url: String? = null,
    val icon_s_url: String? = null
) {
    /**
     * Transient, so Gson neither reads nor writes it. It stays 0 until the category list is built.
     */
    @Transient
    var startPosition: Int = 0
}

/**
 * A row of garbage.db; type is 1 recyclable, 2 harmful, 3 wet, 4 dry.
 */
class DBGarbageModel(val name: String, val type: Int)

/**
 * A data class: equality is by name and cityCode.
 */
data class CityModel(val name: String, val cityCode: String)

class HomeServiceWeatherModel(val image: String? = null, val weather: String? = null, val temperature: String? = null)

/**
 * sslStrip is 0 or 1, as in HostApi's host list.
 */
class DnsHostModel {
    var sslStrip: Int = 0
    var ip: String? = null
}
