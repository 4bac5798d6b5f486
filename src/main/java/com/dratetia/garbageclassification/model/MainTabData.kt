/*
 * One launcher tab: its title, fragment class and arguments.
 */
package com.dratetia.garbageclassification.model

import android.os.Bundle
import androidx.fragment.app.Fragment

class MainTabData(val title: String, val cls: Class<out Fragment>, val argument: Bundle)
