package com.valvobex.api;

import com.valvobex.general.ValvobexPreferences;

import java.io.Serializable;

/** Encapsulates details about a Valvobex user.
* <p> Note that those values might be <code>null</code>.</p>
*/
public class ValvobexUser implements Serializable {
	private static final long serialVersionUID = 3949401146132768790L;

	/** application ID */
	public String appId;
	/** user ID */
	public String userId;
	/** first name of the user */
	public String firstName;
	/** last name of the user */
	public String lastName;
	/** zipcode of the user */
	public String zipcode;
	/** state of the user */
	public String state;
	/** country of the user */
	public String country;
	/** gender of the user */
	public String gender;
	/** photo URL of the user */
	public String photoUrl;
	/** facebook identifier of the user */
	public Long facebookId;
	/** twitter identifier of the user */
	public Long twitterId;
	/** user location */
	public ValvobexLocation location;
	/** number of feeds */
	public int numFeeds;
	/** number of followers */
	public int numFollowers;
	/** number of users this user follows */
	public int numFollowing;
	/** age */
	public int age;
	/** data of the user */
	public String data;
	/** city of the user */
	public String city;

	public boolean isAnonymous() {
		// A user counts as anonymous when first name, last name and photo URL are all missing.
		// Null and empty are treated alike.
		return (firstName == null || firstName.equals("")) && (lastName == null || lastName.equals("")) && (photoUrl == null || photoUrl.equals("")); 
	}

	@Override
	public int hashCode() {
		// Identity is appId plus userId only, matching equals. Profile fields, counters and flags
		// are ignored, so two copies of the same user hash alike.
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
		if (obj == null)
			return false;
		// An exact class match rather than instanceof, so a subclass instance never equals a plain
		// ValvobexUser.
		if (getClass() != obj.getClass())
			return false;
		ValvobexUser other = (ValvobexUser) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	public String customString1;
	public Double customFloat1;	
	public String customString2;
	public Double customFloat2;	
	public String customString3;
	public Double customFloat3;
	
	/** true if the user has been reported */
	public boolean isReported = false;
	/** true if the user has been blocked */
	public boolean isBlocked = false;
	/** true if the user is a favorite */
	public boolean isFavorite = false;
	/** email address of the user */
	public String email;

	public boolean isMe() {
		return userId != null && userId.equals(ValvobexPreferences.instance.userInfo.userId);
	}

    public boolean isSystem() {
        // User IDs starting with "test" or "welcome" are treated as system users.
        return userId.startsWith("test") || userId.startsWith("welcome");
    }

    public String getPhotoUrl() {
        String myPhotoUrl = photoUrl;
        // For Twitter image URLs the "_normal" size suffix becomes "_bigger". Otherwise a Facebook
        // ID other than null, 0 or Integer.MAX_VALUE builds a 180x180 Graph picture URL. In every other
        // case the stored URL, which may be null, is returned.
        if(photoUrl != null && photoUrl.contains("twimg")) {
            myPhotoUrl = photoUrl.replace("_normal", "_bigger");
        }
        else if(facebookId != null && facebookId != 0 && facebookId != Integer.MAX_VALUE) {
            myPhotoUrl = String.format("http://graph.facebook.com/%d/picture?width=180&height=180", facebookId);
        }
        return myPhotoUrl;
    }
}
