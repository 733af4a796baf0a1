package net.sf.evvovia.lxp;

/**
 * Interface for the class that is used to identify the user (for profiles)
 */
public interface UserInfo {
  /**
   * UserInfoImpl interns instances keyed by this id.
   */
  String getUserId();
}
