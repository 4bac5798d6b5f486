/*
 * An AndroidViewModel base with no members, which gives subclasses the Application.
 */
package com.dratetia.garbageclassification.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class BaseCityViewModel(application: Application) : AndroidViewModel(application)
