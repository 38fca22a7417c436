/*
 * Keeps one process-wide Session, created on the first getInstance call, holding the user's
 * UnivInfo profile, the AppConfig catalog and a login flag. Each getter builds an empty object on
 * demand, so it never returns null, even after a setter stored null.
 */
package app;

import app.univ.AppConfig;
import app.univ.UnivInfo;

public class Session {

	public boolean loggedIn = false;
	static Session instance;
	private UnivInfo userProfile;
	private AppConfig univCatalog;

	public static Session getInstance() {

		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public UnivInfo getUserProfile() {
		if (userProfile == null) {
			userProfile = new UnivInfo();
		}
		return userProfile;
	}

	public AppConfig getUnivCatalog() {
		if (univCatalog == null) {
			univCatalog = new AppConfig();

		}
		return univCatalog;
	}

	public void setUserProfile(UnivInfo profile) {
		this.userProfile = profile;
	}

	public void setUnivCatalog(AppConfig univCatalog) {
		this.univCatalog = univCatalog;
	}

}
