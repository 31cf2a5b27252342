/*
 * Holds the fields of one androidpn notification IQ: id, API key, title, message, uri and mid.
 * NotificationParser fills them through the setters, and other code reads them back through the
 * getters. When the packet is serialized, only the id goes into the child element; the other
 * fields stay on the object and are not written out.
 */
package com.welmemex.xmpp;

/**
 * IQ packet carrying a server notification in the
 * "androidpn:iq:notification" namespace.
 * 
 */
public class NotificationIQ extends org.jivesoftware.smack.packet.IQ {

	private String notificationId;

	private String apiKey;

	private String title;

	private String message;

	private String uri;
	
	private String mid;

	public NotificationIQ() {
	}

	@Override
	public final String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<notification xmlns=\"androidpn:iq:notification\">");
		// With a null id, the element is written empty, as <notification
		// xmlns="androidpn:iq:notification"></notification>.
		if (notificationId != null) {
			buf.append("<id>").append(notificationId).append("</id>");
		}

		buf.append("</notification> ");
		return buf.toString();
	}

	public final String getNotificationId() {
		return notificationId;
	}

	public final void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public final String getApiKey() {
		return apiKey;
	}

	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final String getUri() {
		return uri;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}
	
	public final String getMid(){
		return mid;
	}
	
	public final void setMid(String mid){
		this.mid = mid;
	}

}
