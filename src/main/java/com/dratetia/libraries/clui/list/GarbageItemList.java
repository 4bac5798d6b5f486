package com.dratetia.libraries.clui.list;

import java.util.ArrayList;

/**
 * Rows of a multi-type list, each of the class its provider is registered for.
 */
public class GarbageItemList extends ArrayList<Object> {
}
