package unnamed;

import com.dalritro.ierp.widget.SlideView;

/**
 * Holds the SlideView of a list row.
 */
public class SlideViewHolder {

	/**
	 * transient only matters if this holder is serialized.
	 */
	public transient SlideView slideView;
}
