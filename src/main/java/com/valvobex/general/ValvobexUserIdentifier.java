package com.valvobex.general;

import java.io.Serializable;

/**
 * Identifies a user across apps: app id plus user id. Used as a key of a map that is serialized
 * to a file, so it is Serializable and compares by value.
 */
public class ValvobexUserIdentifier implements Serializable {
	private static final long serialVersionUID = -4205378616281391032L;

	public String appId;
	public String userId;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ValvobexUserIdentifier))
			return false;
		ValvobexUserIdentifier other = (ValvobexUserIdentifier) obj;
		return (appId == null ? other.appId == null : appId.equals(other.appId))
				&& (userId == null ? other.userId == null : userId.equals(other.userId));
	}
}
