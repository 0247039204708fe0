/*
 * Builds readable names from user records; getUserNamesList relies on getDisplayName, which joins
 * first and last name with a space and skips a null part.
 */
package com.valvobex.utils;

import com.valvobex.api.ValvobexUser;

import java.util.List;

/**
 * A general utils class for the Valvobex
 * 
 *
 */
public class ValvobexDisplayUtils {
	public static String getDisplayName(ValvobexUser user) {
		if (user.lastName == null) {
			return (user.firstName == null) ? "" : user.firstName;
		}
		else {
			return (user.firstName == null) ? user.lastName : user.firstName + " " + user.lastName;
		}
	}

	public static String getUserNamesList(List<ValvobexUser> users) {
		String retVal = "";
		
		if ((users == null) || (users.size() == 0)) {
			// do nothing
		}
		else if (users.size() == 1) {
			retVal = getDisplayName(users.get(0));
		}
		else {
			// With three or more users only the first two appear, joined by " and ".
			retVal = getDisplayName(users.get(0)) + " and " + getDisplayName(users.get(1));
		}
		
		return retVal;
	}
}
