package com.valvobex.api;

import java.io.Serializable;
import java.util.Date;

/** Encapsulates data of a Valvobex message.
*/
public class ValvobexMessage implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized messages readable across compatible field changes.
	 * Change it only to reject old serialized forms.
	 */
	private static final long serialVersionUID = -2196412745798533839L;

	/** Message id */
	public int messageId;
	/** Message type */
	public int messageType = 0;
	/** Message content */
	public String message;
	/** Message contents type */
	public String contentType;
	/** Sender of the message. See {@link ValvobexUser}. */
	public ValvobexUser sender;
	/** Timestamp of the message */
	public Date time;
	/** External link */
	public String externalLink;
}
