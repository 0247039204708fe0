package com.valvobex.api;

import java.io.Serializable;

/** A geographic location of a user. */
public class ValvobexLocation implements Serializable {
	private static final long serialVersionUID = 6120436502977814335L;

	public double latitude;
	public double longitude;
}
