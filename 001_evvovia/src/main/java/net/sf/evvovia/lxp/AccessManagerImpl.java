/*
 * Answers rights and login questions from database tables: document rights from UD_RIGHTS, edit
 * rights between users from EDIT_RIGHTS, and passwords from USER. Each query prepares its
 * statement through prepareStatement, which takes a new connection from the DatabaseManager. Each
 * query ends in close(), which closes both the statement and that connection, so a call holds its
 * connection only for its own duration. A missing row is not an error; it yields RightsImpl.NONE
 * or UserInfoImpl.UNKNOWN. SQL failures are wrapped in LXPException.
 */
package net.sf.evvovia.lxp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.evvovia.management.ManagerBase;
import net.sf.evvovia.management.db.DatabaseManager;

/**
 * Simple access manager using a DB table.
 * 
 */

public class AccessManagerImpl extends ManagerBase implements AccessManager {
	
	private DatabaseManager dbMgr;

	/**
	 * Constructor for AccessManagerImpl.
	 */

	public AccessManagerImpl(DatabaseManager dbMgr) {
		this.dbMgr = dbMgr;
	}

	
	/**
	 * Get user's access rights to a document.
	 * 
	 */

	public Rights getDocumentRights(UserInfo u, DocumentInfo d) throws LXPException {
		PreparedStatement stmt = null;
		try {
			final String q = "SELECT rights "
				 + "FROM UD_RIGHTS WHERE userid=? "
				 + "AND docid=?";
			stmt = prepareStatement(q);
			stmt.setObject(1, u.getUserId());
			stmt.setObject(2, d.getDocumentId());

			// $$$ to logger
			System.out.println("Getting rights for user " + u + " and doc " + d);
			// Only the first character of the rights column is passed to RightsImpl.getRights, so
			// the stored value must be a non-empty code.
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				final char rights = rs.getString(1).charAt(0);
				return RightsImpl.getRights(rights);
			} else {
				return RightsImpl.NONE;
			}
			
		} catch (SQLException se) {
			throw new LXPException("Cannot get rights for user " + u + " and doc " + d, se);
		} finally {
			// Runs on every path, including the early returns, so the connection opened by
			// prepareStatement is always released.
			close(stmt);
		}
	}
	


	/**
	 * Get user's rights to edit the writing of some other user
	 * (i.e., add/modify/delete his documents).
	 * 
	 */

	public Rights getEditRights(UserInfo u, UserInfo editAuthor) throws LXPException {
		PreparedStatement stmt = null;
		try {
			final String q = "SELECT rights "
				 + "FROM EDIT_RIGHTS WHERE userid=? "
				 + "AND authorid=?";
			stmt = prepareStatement(q);
			stmt.setObject(1, u.getUserId());
			stmt.setObject(2, editAuthor.getUserId());

			System.out.println("Getting edit rights for user " + u + " and user " + editAuthor);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				final char rights = rs.getString(1).charAt(0);
				return RightsImpl.getRights(rights);
			} else {
				return RightsImpl.NONE;
			}
			
		} catch (SQLException se) {
			throw new LXPException("Cannot get edit rights for " + u + " and " + editAuthor, se);
		} finally {
			close(stmt);
		}

	}

	
	/**
	 * Set user's rights to edit the writing of some other user
	 * (i.e., add/modify/delete his documents).
	 * 
	 */

	public void setEditRights(UserInfo u, UserInfo editAuthor, Rights r) throws LXPException {
		PreparedStatement stmt = null;
		try {
			// Looks up the current value first, using and releasing its own connection. A missing
			// row reads as NONE, so NONE leads to an INSERT and any other value to an UPDATE of
			// the existing row.
			Rights oldR = getEditRights(u, editAuthor);
			String q = null;
			
			if (oldR == RightsImpl.NONE) {
				// add new record
				q = "INSERT INTO EDIT_RIGHTS VALUES (?, ?, ?)";
				stmt = prepareStatement(q);
				stmt.setObject(1, u.getUserId());
				stmt.setObject(2, editAuthor.getUserId());
				// Rights are stored as the one-character code from RightsImpl.asChar, the same
				// form getEditRights reads back.
				stmt.setString(3, String.valueOf(RightsImpl.asChar(r)));
			} else {
				// modify existing
				q = "UPDATE EDIT_RIGHTS SET rights=? "
					+ "WHERE userid=? AND authorid=?";
				stmt = prepareStatement(q);
				stmt.setString(1, String.valueOf(RightsImpl.asChar(r)));
				stmt.setObject(2, u.getUserId());
				stmt.setObject(3, editAuthor.getUserId());
			}

			System.out.println("Setting edit rights for user " + u + " and user " + editAuthor);
			stmt.executeUpdate();
			
		} catch (SQLException se) {
			throw new LXPException("Cannot get edit rights for " + u + " and " + editAuthor, se);
		} finally {
			close(stmt);
		}
	}


	/**
	 * Authenticate user by password. Return the user info, if successful.
	 * 
	 */

	public UserInfo authenticate(String userName, String givenPassword) throws LXPException {
		PreparedStatement stmt = null;
		try {
			final String q = "SELECT userid, name, password, type FROM USER WHERE userid=?";
			stmt = prepareStatement(q);
			stmt.setString(1, userName);

			// $$$ to logger
			System.out.println("Authenticating user " + userName);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				final String userid = rs.getString(1);
				rs.getString(2);
				final String rightPassword = rs.getString(3);
				rs.getString(4).charAt(0);
				
				// An unknown user name and a wrong password both return UNKNOWN, so the caller
				// cannot tell the two cases apart.
				if (passwordMatches(givenPassword, rightPassword)) {
					return UserInfoImpl.getUserInfo(userid);
				} else {
					return UserInfoImpl.UNKNOWN;
				}
			} else {
				return UserInfoImpl.UNKNOWN;
			}
		} catch (SQLException se) {
			throw new LXPException("Cannot authenticate user " + userName, se);
		} finally {
			close(stmt);
		}
	}
	
	
	/**
	 * Check if givenPassword matches rightPassword
	 * 
	 */

	public boolean passwordMatches(String givenPassword, String rightPassword) {
		// Plain string equality against the stored value; givenPassword must not be null, or
		// equals throws.
		return givenPassword.equals(rightPassword);
	}


	public String[] getDependsOn() {
		return new String[] {"net.sf.evvovia.general.db.DatabaseManager"};
	}

	protected Statement getStatement() throws SQLException {
		Connection con = dbMgr.getConnection(null);
		return con.createStatement();
	}

	/**
	 * Prepares a parameterized statement on a fresh connection;
	 * the connection is released by close(Statement).
	 */

	protected PreparedStatement prepareStatement(String q) throws SQLException {
		Connection con = dbMgr.getConnection(null);
		return con.prepareStatement(q);
	}


	/**
	 * @see net.sf.evvovia.lxp.AccessManager#getUser(String)
	 */

	public UserInfo getUser(String userName) {
		// Not implemented yet
		return null;
	}


	/**
	 * Asks the statement for its connection before closing it, then closes that connection as
	 * well. Each close runs in its own try, so a failure in the first is printed and the second is
	 * still attempted.
	 */
	protected static void close(Statement stmt) {
		if (stmt == null) {
			return;
		}
		Connection con = null;
		try {
			con = stmt.getConnection();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			con.close();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}


}
