/*
 * Holds one in-site message: sender and recipient ids, nicknames and image URLs, the current
 * user's id, an unread flag, the content, a date and a server URL. Every field is a String, and
 * each setter stores its value unchanged, so the date and the unread flag are not parsed or
 * checked here.
 */
package com.dalritro.ierp.bean.message;

/**
 * 邮件信息对象
 * 
 */
public class Mail
{
	private String id;
	private String userIdSender;
	private String nicknameSender;
	private String imgUrlSender;
	private String userIdRecipient;
	private String imgUrlRecipient;
	private String nicknameRecipient;
	/**
	 * currentUserId sits beside both the sender and the recipient ids, and nothing in this class
	 * compares them to decide which side the current user is on.
	 */
	private String currentUserId;
	private String unreadFlag;
	private String content;
	/**
	 * The date is kept as text in whatever form it was set, and no conversion to a time value
	 * happens here.
	 */
	private String date;
	/**
	 * serverUrl is held apart from imgUrlSender and imgUrlRecipient, and this class never joins
	 * them into one address.
	 */
	private String serverUrl;
	
	
	public String getServerUrl()
	{
		return serverUrl;
	}
	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}
	public String getNicknameRecipient()
	{
		return nicknameRecipient;
	}
	public void setNicknameRecipient(String nicknameRecipient)
	{
		this.nicknameRecipient = nicknameRecipient;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getUserIdSender()
	{
		return userIdSender;
	}
	public void setUserIdSender(String userIdSender)
	{
		this.userIdSender = userIdSender;
	}
	public String getNicknameSender()
	{
		return nicknameSender;
	}
	public void setNicknameSender(String nicknameSender)
	{
		this.nicknameSender = nicknameSender;
	}
	public String getImgUrlSender()
	{
		return imgUrlSender;
	}
	public void setImgUrlSender(String imgUrlSender)
	{
		this.imgUrlSender = imgUrlSender;
	}
	public String getUserIdRecipient()
	{
		return userIdRecipient;
	}
	public void setUserIdRecipient(String userIdRecipient)
	{
		this.userIdRecipient = userIdRecipient;
	}
	public String getImgUrlRecipient()
	{
		return imgUrlRecipient;
	}
	public void setImgUrlRecipient(String imgUrlRecipient)
	{
		this.imgUrlRecipient = imgUrlRecipient;
	}
	public String getCurrentUserId()
	{
		return currentUserId;
	}
	public void setCurrentUserId(String currentUserId)
	{
		this.currentUserId = currentUserId;
	}
	public String getUnreadFlag()
	{
		return unreadFlag;
	}
	public void setUnreadFlag(String unreadFlag)
	{
		this.unreadFlag = unreadFlag;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	
}
