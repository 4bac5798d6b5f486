/*
 * Wraps the picked city as one immutable value.
 */
package com.dratetia.garbageclassification.event

import com.dratetia.garbageclassification.model.CityModel

class CitySelectedEvent(val city: CityModel)
