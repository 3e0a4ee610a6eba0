/*
 * Shows a list of coin history entries in a RecyclerView, one inflated row per entry, with each
 * entry's time formatted for the device locale.
 */
package coins

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obravex.customaim.R
import java.text.DateFormat
import java.util.Date

/** Shows each coin history entry as its text and the date it happened. */
class CoinHistoryAdapter(private val history: List<CoinHistoryEntry>) :
    RecyclerView.Adapter<CoinHistoryAdapter.HistoryViewHolder>() {

    /**
     * Created once per adapter with the default locale and time zone at that moment. A later
     * locale change takes effect only in a new adapter.
     */
    private val dateFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.coin_history_item, parent, false)
        return HistoryViewHolder(itemView)
    }

    override fun getItemCount(): Int = history.size

    /**
     * The list is read by position and is not copied, so a change to it shows only after the
     * adapter is notified.
     */
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val entry = history[position]
        holder.text.text = entry.text
        holder.date.text = dateFormat.format(Date(entry.time))
    }

    /**
     * Looks up both text views once per holder, so binding needs no findViewById.
     */
    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.coin_history_text)
        val date: TextView = itemView.findViewById(R.id.coin_history_date)
    }
}
