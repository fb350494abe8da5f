/*
 * Describes one topic in a list: its id, name, description, audience and goal, its price in money
 * and in points, the points it grants, an image path with a server address, and the user's
 * comment, collect and buy states. Because it implements Serializable, all these fields travel
 * together when the object is serialized.
 */
package com.dalritro.ierp.bean.topic;

import java.io.Serializable;

/**
 *专题列表单项对象
 */
public class TopicItem implements Serializable {
	
	/** 专题ID */
	private int id;
	
	/** 专题名称  */
	private String topicalName;
	
	/** 专题描述 */
	private String topicalDescr;
	
	/***适用对象  */
	private String suitObject;
	
	/** 学习目标 */
	private String studyTarget;
	
	/** 是否收费  */
	private int isCharged;
	
	/** 人民币价格  */
	private float rmbprice;
	
	/** 积分价格  */
	private int pointPrice;
	
	/** 送积分数  */
	private int topicalPoints;
	
	/** 图片路径 */
	private String relativePath;
	
	/** 服务器地址 */
	private String adminServerUrl;
	
	/** 是否评论  */
	private String isComment;
	
	/** 是否已收藏 */
	private String isCollect;
	
	/** 是否已购买  */
	private String isBuy;

	/**
	 * isComment, isCollect and isBuy are Strings, unlike isCharged, which is an int, and their
	 * values are returned exactly as set, with no mapping to booleans here.
	 */
	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopicalName() {
		return topicalName;
	}

	public void setTopicalName(String topicalName) {
		this.topicalName = topicalName;
	}

	public String getTopicalDescr() {
		return topicalDescr;
	}

	public void setTopicalDescr(String topicalDescr) {
		this.topicalDescr = topicalDescr;
	}

	public String getSuitObject() {
		return suitObject;
	}

	public void setSuitObject(String suitObject) {
		this.suitObject = suitObject;
	}

	public String getStudyTarget() {
		return studyTarget;
	}

	public void setStudyTarget(String studyTarget) {
		this.studyTarget = studyTarget;
	}

	/**
	 * isCharged is an int and reads 0 when never set.
	 */
	public int getIsCharged() {
		return isCharged;
	}

	public void setIsCharged(int isCharged) {
		this.isCharged = isCharged;
	}

	/**
	 * rmbprice is a float, so a value such as 0.1 is held only approximately, and it is stored and
	 * returned without rounding.
	 */
	public float getRmbprice() {
		return rmbprice;
	}

	public void setRmbprice(float rmbprice) {
		this.rmbprice = rmbprice;
	}

	/**
	 * pointPrice is a separate price in points, and nothing here relates it to rmbprice or to
	 * isCharged.
	 */
	public int getPointPrice() {
		return pointPrice;
	}

	public void setPointPrice(int pointPrice) {
		this.pointPrice = pointPrice;
	}

	public int getTopicalPoints() {
		return topicalPoints;
	}

	public void setTopicalPoints(int topicalPoints) {
		this.topicalPoints = topicalPoints;
	}

	public String getAdminServerUrl() {
		return adminServerUrl;
	}

	public void setAdminServerUrl(String adminServerUrl) {
		this.adminServerUrl = adminServerUrl;
	}

	/**
	 * relativePath and adminServerUrl are kept separately, and this class never joins them into
	 * one address.
	 */
	public String getRelativePath()
	{
		return relativePath;
	}

	public void setRelativePath(String relativePath)
	{
		this.relativePath = relativePath;
	}
	
	
}
