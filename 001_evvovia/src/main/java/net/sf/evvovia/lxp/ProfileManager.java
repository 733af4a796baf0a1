package net.sf.evvovia.lxp;

import java.util.Iterator;

import net.sf.evvovia.management.Manager;

/**
 * Interface for class that handles the profiles (mapping between users, documents and transformations)
 */
public interface ProfileManager
        extends Manager {

  void addUserToProfile(UserInfo forUser, DocumentInfo fromUser, UserInfo localUser) throws LXPException;

  void addEdit(UserInfo user, DocumentInfo doc, String xpath, String value) throws LXPException;

  Iterator getOwnEditsIterator(UserInfo forUser, DocumentInfo fromUser) throws LXPException;

  /**
   * ProfilingXIncludeFilter casts each element to Edit, so implementations must yield only Edit
   * objects.
   */
  Iterator getAppliedEditsIterator(UserInfo forUser, DocumentInfo fromUser) throws LXPException;
}
