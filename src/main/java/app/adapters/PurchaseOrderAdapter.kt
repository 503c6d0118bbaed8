/*
 * Shows PurchaseOrder entries in a RecyclerView using the item_pagina layout, with a name, date,
 * optional note, amount and optional link button per row. setOrders stores the list and the
 * Context, and must run before binding, because context is lateinit and onBindViewHolder passes it
 * to each holder. Tapping the link button sends an ACTION_VIEW intent through that same Context.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormelor.citytaxit.R
import app.model.PurchaseOrder

class PurchaseOrderAdapter : RecyclerView.Adapter<PurchaseOrderAdapter.PurchaseOrderViewHolder>() {

    private var orders: List<PurchaseOrder> = ArrayList()
    lateinit var context: Context

    fun setOrders(purchaseOrders: List<PurchaseOrder>, context: Context) {
        this.orders = purchaseOrders
        this.context = context
    }

    class PurchaseOrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val idView: TextView = view.findViewById(R.id.tv_title)
        private val nameView: TextView = view.findViewById(R.id.tv_name)
        private val dateView: TextView = view.findViewById(R.id.tv_date)
        private val noteView: TextView = view.findViewById(R.id.tv_note)
        private val amountView: TextView = view.findViewById(R.id.tv_amount)
        private val linkButton: ImageButton = view.findViewById(R.id.ib_link)


        /**
         * Views are recycled, so each optional field is set in both branches; without the else
         * branches, a previous order's note or link button would stay on this row.
         */
        fun bind(purchaseOrder: PurchaseOrder, context: Context) {
            nameView.text = purchaseOrder.name

            dateView.text = purchaseOrder.date

            val note = purchaseOrder.note
            if (note != null) {
                noteView.text = note
                noteView.visibility = View.VISIBLE
            } else {
                noteView.visibility = View.GONE
            }

            amountView.text = purchaseOrder.amount

            // Handle link button
            val link = purchaseOrder.link
            // The link counts as absent when it is null or the literal text "null"; both cases
            // hide the button.
            if (link != null && link != "null") {
                linkButton.visibility = View.VISIBLE
                // The listener captures this order's link and replaces any listener left from the
                // row's previous binding.
                linkButton.setOnClickListener {
                    // Open the link in a browser
                    openLink(link,context)
                }
            } else {
                linkButton.visibility = View.GONE
            }
        }

        private fun openLink(link: String, context: Context) {
            try {
                val fullLink = if (link.startsWith("http://") || link.startsWith("https://")) {
                    link
                } else {
                    "https://$link"
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullLink))
                context.startActivity(intent)
            } catch (e: Exception) {
                // Links that cannot be opened are ignored
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseOrderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pagina, parent, false)
        return PurchaseOrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: PurchaseOrderViewHolder, position: Int) {
        holder.bind(orders[position], context)
    }

    override fun getItemCount(): Int = orders.size
}
