/*
 * A ViewModel base with no members of its own.
 */
package com.dratetia.garbageclassification.base

import androidx.lifecycle.ViewModel

open class BaseListViewModel : ViewModel()
