/*
 * One row of the history list: either a date header, marked by a non-null dateLabel, or a record
 * wrapping a NetHistoryBean. It carries the slide-view reference inherited from SlideViewHolder,
 * and clone simply delegates to copy.
 */
package unnamed;

import android.util.Log;

import com.dalritro.ierp.bean.NetHistoryBean;

import java.io.Serializable;

public class HistorySectionItem extends SlideViewHolder implements
        Serializable, Cloneable {

    /**
     * HistoryListAdapter shows a header row when this is non-null and a record row otherwise.
     */
    public String dateLabel;

    public NetHistoryBean history;

    public HistorySectionItem(NetHistoryBean item, String dateLabel) {
        this.history = item;
        this.dateLabel = dateLabel;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public String toString() {
        // Delegates to the history bean, so an item built with a null history throws here.
        return this.history.toString();
    }

    /**
     * Makes a shallow copy, so the copy and the original share the same history. Returns null
     * if cloning fails.
     */
    public HistorySectionItem copy() {
        HistorySectionItem sectionListItem = null;
        try {
            sectionListItem = (HistorySectionItem) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("类转换失败SectionListItem", e.getMessage());
        }

        return sectionListItem;
    }

}
