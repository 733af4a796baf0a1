package net.sf.evvovia.lxp;

import net.sf.evvovia.management.Manager;

/**
 * Manager for rights of user to access and modify documents.
 * 
 */

public interface AccessManager extends Manager {

	/**
	 * Get user's access rights to a document.
	 * 
	 */

	public Rights getDocumentRights(UserInfo user, DocumentInfo doc) throws LXPException;
	

	/**
	 * Get user's rights to edit the writing of some other user
	 * (i.e., add/modify/delete his documents).
	 * 
	 */

	public Rights getEditRights(UserInfo reader, UserInfo writer) throws LXPException;
	

	/**
	 * Authenticate user by password. Return the user info, if successful.
	 * 
	 */

	public UserInfo authenticate(String userName, String password) throws LXPException;
	

	/**
	 * Returns a user object of that name, without authentication.
	 * 
	 */
	
	public UserInfo getUser(String userName) throws LXPException;


}
