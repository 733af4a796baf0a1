/*
 * Interns user identities, so each id string maps to one shared UserInfo that is created on its
 * first lookup.
 */
package net.sf.evvovia.lxp;

import java.util.HashMap;
import java.util.Map;

import net.sf.evvovia.general.IdentifiableBase;

/**
 * Implementation of UserInfo
 */
public class UserInfoImpl
        extends IdentifiableBase
        implements UserInfo {

  /**
   * This must stay above UNKNOWN, because static initialisers run in textual order and UNKNOWN's
   * initialiser already uses this map.
   */
  private static Map users = new HashMap();

  public static final UserInfo UNKNOWN = getUserInfo("UNKNOWN");

  public UserInfoImpl(String id) {
    super(id);
  }

  public String getUserId() {
    return getId();
  }

  public String toString() {
    return getUserId();
  }

  public static UserInfo getUserInfo(String id) {
    UserInfo ui = (UserInfo) users.get(id);
    if (ui == null) {
      ui = new UserInfoImpl(id);
      users.put(id, ui);
    }
    return ui;
  }
}
