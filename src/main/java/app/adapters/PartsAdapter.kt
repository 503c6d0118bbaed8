/*
 * Shows a list of PurchasePart rows in a RecyclerView, with each row built from the item_piesa1
 * layout. setItems must run before any row is bound, because it stores both the list and the
 * lateinit Context that onBindViewHolder hands to each holder. Each holder fills four labelled
 * text fields from string resources and toggles a status icon.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormelor.citytaxit.R
import app.model.PurchasePart

class PartsAdapter: RecyclerView.Adapter<PartsAdapter.PartViewHolder>() {

    private var items: List<PurchasePart> = ArrayList()
    lateinit var context: Context
    /**
     * Only swaps the list reference and does not notify the adapter, so rows already on screen
     * keep their old content until a refresh is triggered elsewhere.
     */
    fun setItems(ppts:List<PurchasePart>, context: Context) {
        this.items = ppts
        this.context = context
    }

    class PartViewHolder(view: View) :RecyclerView.ViewHolder(view){
        private val titleView: TextView = view.findViewById(R.id.tv_title)
        private val quantityView: TextView = view.findViewById(R.id.tv_quantity)
        private val codeView: TextView = view.findViewById(R.id.tv_code)
        private val totalView: TextView = view.findViewById(R.id.tv_total)
       
        private val statusImage: ImageView = view.findViewById(R.id.iv_status)
        
        fun bind(ppt: PurchasePart, context: Context){
            // Each label is a localized resource followed by the raw value; for example, a
            // quantity of 3 renders as the quantity label, two spaces, then 3.
            titleView.text = context.getString(R.string.title) + ": " + ppt.title
            quantityView.text = context.getString(R.string.quantity)+ "  " +ppt.quantity
            codeView.text = context.getString(R.string.code)+" "+ppt.code
            totalView.text = context.getString(R.string.total)+" "+ppt.total
            // Only the exact string "0" hides the icon. Any other value shows it.
            if(ppt.status=="0"){
                // INVISIBLE keeps the icon's space, so the row layout stays the same whether or
                // not the icon shows.
                statusImage.visibility = View.INVISIBLE
            } else {
                statusImage.visibility = View.VISIBLE
            }

            itemView.setOnClickListener { }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_piesa1, parent, false)
        return PartViewHolder(view)
    }

    override fun onBindViewHolder(holder: PartViewHolder, position: Int) {
        holder.bind(items[position], context)
    }

    override fun getItemCount() =items.size
}
