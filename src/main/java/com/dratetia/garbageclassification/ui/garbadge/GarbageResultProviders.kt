/*
 * Draws the three kinds of search result rows with one view holder type. Each provider inflates
 * its own layout and passes a name, a type text and a colour string to ResultViewHolder.bind. bind
 * writes the texts and tints the card, falling back to gray when the colour cannot be parsed. The
 * no-similar row takes its type text from a string resource and passes no colour, so its card is
 * gray.
 */
package com.dratetia.garbageclassification.ui.garbadge

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.model.ExtractGarbageModel
import com.dratetia.garbageclassification.model.NoSimilarGarbageModel
import com.dratetia.garbageclassification.model.SimilarGarbageModel
import com.dratetia.garbageclassification.ui.widget.virtualTabLayout.RectangleView
import com.dratetia.libraries.clui.multitype.ItemViewProvider

/**
 * A result row: name and type on a card in the type's colour.
 */
class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.garbage_name)
    val typeView: TextView = view.findViewById(R.id.garbage_type)
    /**
     * Nullable because a layout without this id simply gets no tint.
     */
    val cardView: RectangleView? = view.findViewById(R.id.background)

    /**
     * Called on every bind, so a recycled holder has its texts and colour overwritten each time.
     */
    fun bind(name: String, typeName: String?, color: String?) {
        nameView.text = name
        typeView.text = typeName
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; null, "" or "blue-ish"
        // throw and are caught here, giving Color.GRAY.
        val parsed = try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.GRAY
        }
        cardView?.setColor(parsed)
    }
}

class ExtractGarbageProvider : ItemViewProvider<ExtractGarbageModel, ResultViewHolder>() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ResultViewHolder(inflater.inflate(R.layout.item_garbage_extract, parent, false))

    override fun bindItem(holder: ResultViewHolder, model: ExtractGarbageModel) =
        holder.bind(model.name, model.typeName, model.color)
}

class SimilarGarbageProvider : ItemViewProvider<SimilarGarbageModel, ResultViewHolder>() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ResultViewHolder(inflater.inflate(R.layout.item_garbage_similar, parent, false))

    override fun bindItem(holder: ResultViewHolder, model: SimilarGarbageModel) =
        holder.bind(model.name, model.typeName, model.color)
}

class NoSimilarGarbageProvider : ItemViewProvider<NoSimilarGarbageModel, ResultViewHolder>() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ResultViewHolder(inflater.inflate(R.layout.item_garbage_no_similar, parent, false))

    override fun bindItem(holder: ResultViewHolder, model: NoSimilarGarbageModel) =
        holder.bind(model.name, holder.itemView.context.getString(R.string.garbage_no_similar), null)
}
