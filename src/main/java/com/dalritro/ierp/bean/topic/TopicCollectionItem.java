package com.dalritro.ierp.bean.topic;

import unnamed.SlideViewHolder;

/**
 * A collected or bought topic. It keeps the SlideView of its row.
 */
public class TopicCollectionItem extends SlideViewHolder {

	/**
	 * The topic itself; the row's SlideView comes from SlideViewHolder.
	 */
	private TopicItem topicItem;

	public TopicItem getTopicItem() {
		return topicItem;
	}

	public void setTopicItem(TopicItem topicItem) {
		this.topicItem = topicItem;
	}

}
