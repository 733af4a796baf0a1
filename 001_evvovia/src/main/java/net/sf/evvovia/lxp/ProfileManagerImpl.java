/*
 * Stores users, per-user document links, profiles and edit records in SQL tables, and reads edits
 * back as iterators. Each public operation takes a fresh statement from the database manager, runs
 * its lookups and inserts on that one statement, then closes the statement together with its
 * connection. Lookups that find nothing return NO_ID; callers answer by inserting the missing UD
 * or UD_PROFILE row and reading back its generated key. The two edit queries instead hand their
 * open statement and result set to an EditsIterator, which turns each row into an EditImpl and
 * releases the statement once the rows run out. createDatabases builds the tables and views that
 * these queries join.
 */
package net.sf.evvovia.lxp;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.sf.evvovia.management.ManagerBase;
import net.sf.evvovia.management.db.DatabaseManager;
import net.sf.evvovia.xml.type.TypeTransformation;

import org.xml.sax.SAXException;

public class ProfileManagerImpl extends ManagerBase
  implements ProfileManager
{

	/**
	 * Sentinel that getUDID and getProfileID return when no row matches; callers compare against
	 * it to decide whether to create the row.
	 */
	public static final int NO_ID = -1;

	/**
	 * Built by createDatabases in array order, so each table comes after the tables its foreign
	 * keys reference: USER before UD, UD before DOC_RIGHTS, UD_PROFILE and UD_EDIT, and UD_PROFILE
	 * before PROFILED_BY. The PROFILED view joins an owner's UD row through its profile to each
	 * listed user, giving rows of (owner, document, profiled user) that getAppliedEditsIterator
	 * filters.
	 */
	public static final String[] CREATE_DBS = {

    // User
    "CREATE TABLE USER (userid VARCHAR PRIMARY KEY, password VARCHAR NULL, name VARCHAR NULL," +
                       " type CHAR(1), contact VARCHAR NULL);",

    // Membership
    "CREATE TABLE MEMBER (userid VARCHAR PRIMARY KEY, grpid VARCHAR NULL);",

    // User/DocID
	  "CREATE TABLE UD("+
	   "udid INT IDENTITY,"+
	   " userid VARCHAR NOT NULL, docid VARCHAR NOT NULL," +
     " FOREIGN KEY (userid) REFERENCES USER (userid)" +
     ");",

	  // UDID -> DocRights -- contains the rights which the user has for the document
	  "CREATE TABLE DOC_RIGHTS (udid INT PRIMARY KEY, rights CHAR(1) DEFAULT '-' NOT NULL," +
     " FOREIGN KEY (udid) REFERENCES UD (udid)" +
    ");",
    // Edit rights between users
	  "CREATE TABLE EDIT_RIGHTS (userid VARCHAR, authorid VARCHAR, rights CHAR(1) DEFAULT '-' NOT NULL," +
     " FOREIGN KEY (userid) REFERENCES USER (userid)," +
     " FOREIGN KEY (authorid) REFERENCES USER (userid)" +
    ");",

    // Profile of a user document and the users it is profiled by
	  "CREATE TABLE UD_PROFILE ("+
	   "profileid INT IDENTITY, udid INT," +
     " FOREIGN KEY (udid) REFERENCES UD (udid)" +
    ");",
  	"CREATE TABLE PROFILED_BY("+
	   "profileid INT, userid VARCHAR NOT NULL," +
      " FOREIGN KEY (profileid) REFERENCES UD_PROFILE (profileid)," +
      " FOREIGN KEY (userid) REFERENCES USER (userid)" +
    ");",

		"CREATE TABLE UD_EDIT("+
				"editid INT IDENTITY, udid INT," +
          " created TIMESTAMP DEFAULT 'now'," +
          " editdocid VARCHAR NOT NULL," +
          " comment VARCHAR NULL," +
      " FOREIGN KEY (udid) REFERENCES UD (udid)" +
    ");",

    "CREATE VIEW PROFILED AS SELECT UD.userid userid, UD.docid docid, PROFILED_BY.userid profuserid" +
    " FROM UD, UD_PROFILE, PROFILED_BY" +
    " WHERE UD.udid=UD_PROFILE.udid" +
    "    AND UD_PROFILE.profileid=PROFILED_BY.profileid;",

    "CREATE VIEW UD_RIGHTS AS SELECT UD.userid userid, UD.docid docid, DOC_RIGHTS.rights rights " +
    "FROM UD, DOC_RIGHTS WHERE UD.udid=DOC_RIGHTS.udid;"
};


public static final String[] FILL_DBS = {
        "INSERT INTO ;"
};


/**
 * Dropped in reverse dependency order: the views first, then every referencing table before the
 * table it references, ending with USER, so no drop is refused because of an existing foreign key.
 */
public static final String[] DROP_DBS = {
    "DROP VIEW PROFILED;",
    "DROP VIEW UD_RIGHTS;",

    "DROP TABLE EDIT_RIGHTS;",
    "DROP TABLE DOC_RIGHTS;",
    "DROP TABLE UD_EDIT;",
    "DROP TABLE PROFILED_BY;",
    "DROP TABLE UD_PROFILE;",
    "DROP TABLE UD;",
    "DROP TABLE MEMBER;",
    "DROP TABLE USER;"

};

    /**
     * Iterator over nothing: hasNext is always false, next always throws NoSuchElementException,
     * and remove does nothing.
     */
    public static final Iterator EMPTY_ITERATOR = new Iterator() {
        public boolean hasNext() {
            return false;
        }

        public Object next() {
            throw new NoSuchElementException();
        }

        public void remove() {}
    };

    private EditManager editMgr;
    private static ProfileManager trialProfileManager;
    private DatabaseManager dbMgr;

    /**
     * Only stores the two managers; no connection is opened until a method needs one.
     */
    public ProfileManagerImpl(DatabaseManager dbm, EditManager em)
    {
      dbMgr = dbm;
      editMgr = em;
    }

    /** Adds a user to the profile of the owner's document. */
    public void addUserToProfile(UserInfo owner, DocumentInfo doc, UserInfo applyUser) throws LXPException
    {
        Statement stmt = null;
        try
        {
            // One statement serves every query and update below. Each lookup reads its single row
            // before the next call reuses the statement, because re-executing a JDBC statement
            // closes its previous result set.
            stmt = getStatement();
            int ownerUDID = getUDID(owner, doc, stmt);

            // create a new UDID if the owner has none for this document yet
            if (ownerUDID == ProfileManagerImpl.NO_ID)
            {
                ownerUDID = createUDID(owner, doc, stmt);
                System.out.println("ownerUDID=" + ownerUDID);
            }
            // create a new profile if none exists yet
            int profileId = getProfileID(ownerUDID, stmt);
            if (profileId == ProfileManagerImpl.NO_ID)
            {
                profileId = createProfile(ownerUDID, stmt);
            }

            // PROFILED_BY has no key, so adding the same user twice stores two rows, and
            // getAppliedEditsIterator's DISTINCT hides the duplicates. Example: owner A, document
            // D and applyUser B give a PROFILED row (A, D, B).
            stmt.executeUpdate("INSERT INTO PROFILED_BY VALUES (" + profileId + ", '" + escape(applyUser.getUserId()) + "')");
        }
        catch(SQLException se)
        {
            throw new LXPException("Cannot addUserToProfile", se);
        }
        finally
        {
            close(stmt);
        }
    }

    public Iterator getAppliedEditsIterator(UserInfo user, DocumentInfo doc) throws LXPException
    {
        Statement stmt = null;
        try
        {
            stmt = getStatement();

            // Finds the profiles owned by the user or by '*', for this document or '*'. It takes
            // each user listed in them (profuserid) and returns that user's edits recorded on this
            // document. With the row (A, D, B), asking for A and D returns B's UD_EDIT rows for D,
            // lowest editid first; DISTINCT merges rows reached through several matching profiles.
            String q = "SELECT DISTINCT UD_EDIT.editid, PROFILED.userid, PROFILED.docid, UD_EDIT.editdocid, UD_EDIT.created, UD_EDIT.comment" +
                                        " FROM UD, PROFILED, UD_EDIT" +
                                        " WHERE (PROFILED.userid='" + escape(user.getUserId()) +"' OR PROFILED.userid='*')" +
                                        " AND (PROFILED.docid='" + escape(doc.getDocumentId()) + "' OR PROFILED.docid='*')" +
                                        " AND PROFILED.profuserid=UD.userid" +
                                        " AND UD.docid='" + escape(doc.getDocumentId()) + "'" +
                                        " AND UD.udid=UD_EDIT.udid" +
                                        " ORDER BY UD_EDIT.editid";

            System.out.println(q);
            ResultSet rs = stmt.executeQuery(q);

            // On success the statement stays open: the iterator owns it and closes it after the
            // last row.
            return new EditsIterator(stmt, rs);
        }
        catch(SQLException se)
        {
            // Only the failure path closes the statement here, since no iterator took it.
            close(stmt);
            throw new LXPException("Cannot getAppliedEditsIterator", se);
        }
    }

    /**
     * Add an Edit Document to the specified User.
     */
    public void addEdit(UserInfo author, DocumentInfo doc, String docEditId, String comment)
      throws LXPException
    {
        Statement stmt = null;
        try
        {
            stmt = getStatement();
            int authorUDID = getUDID(author, doc, stmt);

            // create a new UDID if the author has none for this document yet
            if (authorUDID == ProfileManagerImpl.NO_ID)
            {
                authorUDID = createUDID(author, doc, stmt);
            }

            // Values follow the UD_EDIT column order: NULL lets the identity column assign editid,
            // and NOW() stamps the creation time.
            stmt.executeUpdate("INSERT INTO UD_EDIT VALUES (NULL, " + authorUDID + ", " +
                                            "NOW(), " +
                                            "'" + escape(docEditId) + "', " +
                                            "'" + escape(comment) + "')");
        }
        catch(SQLException se)
        {
            throw new LXPException("Cannot addEdit", se);
        }
        finally
        {
            close(stmt);
        }
    }

    public Iterator getOwnEditsIterator(UserInfo author, DocumentInfo doc) throws LXPException
    {
        Statement stmt = null;
        try
        {
            stmt = getStatement();

            // Only exact author and document matches count here, with no '*' rows. Without ORDER
            // BY, the row order is whatever the database returns.
            String q = "SELECT UD_EDIT.editid, UD.userid, UD.docid, UD_EDIT.editdocid, UD_EDIT.created, UD_EDIT.comment" +
                                        " FROM UD, UD_EDIT" +
                                        " WHERE UD.udid=UD_EDIT.udid" +
                                        " AND UD.userid='" + escape(author.getUserId()) + "'" +
                                        " AND UD.docid='" + escape(doc.getDocumentId()) + "'";

            System.out.println(q);

            ResultSet rs = stmt.executeQuery(q);
            return new EditsIterator(stmt, rs);
        }
        catch(SQLException se)
        {
            close(stmt);
            throw new LXPException("Cannot getOwnEditsIterator", se);
        }
    }

    protected int createUDID(UserInfo user, DocumentInfo doc, Statement stmt) throws LXPException, SQLException
    {
        // NULL in the identity column makes the database assign udid. CALL IDENTITY() then runs on
        // the same statement, and so on the same connection, to read back that generated value.
        stmt.executeUpdate("INSERT INTO UD VALUES (NULL, '"+escape(user.getUserId())+"', '"+escape(doc.getDocumentId())+"')");
        ResultSet rs = stmt.executeQuery("CALL IDENTITY()");
        if (!rs.next()) {
           throw new LXPException("Cannot create UDID(" + user + ", " + doc + ")");
        }
        return rs.getInt(1);
    }

    protected int createProfile(int udid, Statement stmt) throws LXPException, SQLException
    {
        // Same insert-then-IDENTITY pattern as createUDID, yielding the new profileid linked to
        // the given UD row.
        stmt.executeUpdate("INSERT INTO UD_PROFILE VALUES (NULL, " + udid + ")");
      ResultSet rs = stmt.executeQuery("CALL IDENTITY()");
        if (!rs.next()) {
         throw new LXPException("Cannot create Profile for " +udid+".");
        }
        return rs.getInt(1);
    }

    protected int getProfileID(int udid, Statement stmt) throws SQLException
    {
        // UD_PROFILE.udid is not unique, so if several profiles exist only the first row returned
        // is used.
        ResultSet rs = stmt.executeQuery("SELECT profileid FROM UD_PROFILE WHERE udid=" + udid);
        if (rs.next()) {
            return rs.getInt(1);
     } else {
            return NO_ID;
     }
    }

    protected int getUDID(UserInfo owner, DocumentInfo doc, Statement stmt) throws SQLException
    {
        // Matches both ids exactly; if several rows match, the first udid returned is used.
        ResultSet rs = stmt.executeQuery("SELECT udid FROM UD WHERE userid='"+escape(owner.getUserId())+"'" +
            " AND docid='"+escape(doc.getDocumentId())+"'");
        if (rs.next()) {
           return rs.getInt(1);
     } else {
      return NO_ID;
     }
    }

    protected void getAllUDIDs(UserInfo owner, DocumentInfo doc, Statement stmt) throws SQLException
    {
        stmt.executeQuery("SELECT udid FROM UD WHERE (userid='" + escape(owner.getUserId()) + "' OR userid='*')" +
                                                " AND (docid='" + escape(doc.getDocumentId()) + "' OR docid='*')");
    }

    public void saveUser(UserInfo user) throws LXPException, SQLException
    {
        // The statement is obtained before the try, so a failure there leaves nothing to close.
        Statement stmt = getStatement();
        try
        {
            // Stores a user row of type 'U' whose name and contact are built from the id: id "bob"
            // gives "Name_of_bob" and "Contact_to_bob". A repeated id breaks the USER primary key,
            // and the SQLException reaches the caller unwrapped.
            stmt.executeUpdate( "INSERT INTO USER VALUES ('" + escape(user.getUserId()) + "', " +
                "'passwd', " +
                "'Name_of_" + escape(user.getUserId()) + "', " +
                "'U', " +
                "'Contact_to_" + escape(user.getUserId()) + "')" );
        }
        finally
        {
            close(stmt);
        }
    }

    //== Database Access ===============================================================================================

    /** Doubles single quotes so the value can be embedded in an SQL string literal. */
    protected static String escape(String value)
    {
        // Example: O'Neil becomes O''Neil, which SQL reads back as O'Neil; null is returned
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /** @return next statement for using. */
    protected Statement getStatement() throws SQLException
    {
        // Every call asks the database manager for a connection and creates a new statement on it,
        // so each result must be passed to close to release both.
        Connection con = dbMgr.getConnection(null);
        return con.createStatement();
    }

    protected static void close(Statement stmt)
    {
      if (stmt == null) return;
        Connection con = null;
        try
        {
            // The connection is fetched before the statement is closed so it can still be closed
            // afterwards. The two closes sit in separate try blocks so a failure in the first
            // still lets the second run, and any failure is only printed.
            con = stmt.getConnection();
            stmt.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            con.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //== Iterator ======================================================================================================
	public class EditsIterator implements Iterator {
	  private Statement stmt;
	  private ResultSet result;
	  private boolean hasNext;

	  public EditsIterator(Statement statement, ResultSet resultSet) throws LXPException
	  {
	  	this.stmt = statement;
	  	this.result = resultSet;
	  	try {
		  	// Reads the first row at once so hasNext is known. An empty result closes the
		  	// statement immediately, and a read failure closes it and wraps the error.
		  	this.hasNext = this.result.next();
			if (!hasNext) {
        close(stmt);
			}
	  	} catch (SQLException se) {
        close(stmt);
				throw new LXPException("Cannot create new EditsIterator", se);
	  	}
	  }

	  public boolean hasNext() { return hasNext; }

	   /** @return the next Edit built from the current row of the result set. */
	  public Object next() {

		if (hasNext) {
		      try {
		      	// All six columns are read before result.next() moves the cursor. The created
		      	// value becomes milliseconds since the epoch through Timestamp.getTime().
		      	String editId = result.getString(1);
		      	String userId = result.getString(2);
		      	String docId = result.getString(3);
		      	String editDocId = result.getString(4);
		      	long created = result.getTimestamp(5).getTime();
		      	String comment = result.getString(6);

		      	EditImpl edit =  new EditImpl(editId, userId, docId, editDocId, created, comment);

		      	// Advancing here keeps hasNext true exactly while a row is waiting; after the last
		      	// row, the statement and its connection are closed.
		      	hasNext = result.next();
		      	if (!hasNext) {
              close(stmt);
					}
		      	return edit;
		      } catch(SQLException se) {
            // A read failure closes the statement and is reported as NoSuchElementException,
            // because Iterator.next cannot declare SQLException.
            close(stmt);
            se.printStackTrace();
            throw new NoSuchElementException("Cannot get next Edit from " +this);
		      }
		}
		throw new NoSuchElementException("Cannot get next Edit from " +this);
	  }

	  public void remove() {
		  throw new UnsupportedOperationException("Cannot remove items accessed via " + this);
	  }
	}

	//== Edit ==========================================================================================================

	public class EditImpl implements Edit {

	  private String editId;
		private String comment;
	  private UserInfo userInfo;
	  private DocumentInfo docInfo;
	  private DocumentInfo editDocId; //ud id document
	  private long created;

	  /**
	   * Turns the row's ids into info objects through UserInfoImpl and DocumentInfoImpl. The edit
	   * document is kept as a DocumentInfo so getTransformation can pass its id to the edit
	   * manager.
	   */
	  public EditImpl(String editId, String userId, String docId, String editDocId, long created, String comment)
	  {
	  	this.editId = editId;
	  	this.userInfo = UserInfoImpl.getUserInfo(userId);
	  	this.docInfo = DocumentInfoImpl.getDocumentInfo(docId);
	  	this.editDocId = DocumentInfoImpl.getDocumentInfo(editDocId);
	  	this.created = created;
	  	this.comment = comment;
	  }

	  public String getEditId()
	  {
	  	return editId;
	  }

	  public UserInfo getUserInfo()
	  {
	  	return userInfo;
	  }

	  public DocumentInfo getDocumentInfo()
	  {
	  	return docInfo;
	  }

	  public TypeTransformation getTransformation() throws IOException, SAXException
	  {
	  	System.out.println("Asking " + editMgr + " for transf from editdoc=" + editDocId);
	  	// EditImpl is an inner class, so each edit reaches the edit manager of the
	  	// ProfileManagerImpl whose iterator built it.
	  	return ProfileManagerImpl.this.editMgr.getEditTransformation(editDocId.getDocumentId());
	  }

	  public long getTime()
	  {
	  	return this.created;
	  }

	  public String getComment()
	  {
	    return this.comment;
	  }

	  @Override
	  public String toString()
	  {
	  	return "Edit[edit=" + getEditId() + ", user=" + getUserInfo() + ", doc=" + getDocumentInfo() +
	  	       ", editDocId=" + editDocId + "]";
	  }
	}

  //== Database Setup ================================================================================================

  /**
   * Drops and recreates all tables and views needed for the Profile Manager.
   */
  public void createDatabases() throws SQLException
  {
    // The statement is obtained before the try, so if getStatement fails there is nothing to
    // close.
    Statement stmt = getStatement();
    try {

    // A table or view that is not there yet cannot be dropped: that is only reported.
    for (int i = 0; i < DROP_DBS.length; i++) {
      try {
          stmt.executeUpdate(DROP_DBS[i]);
      } catch (SQLException e) {
          System.out.println(e.getMessage());
      }
    }

    // Unlike a failed drop, a failed create is rethrown and ends the loop, so the later tables and
    // views in CREATE_DBS are not built.
    for (int i = 0; i < CREATE_DBS.length; i++) {
      try {
          stmt.executeUpdate(CREATE_DBS[i]);
      } catch (SQLException e) {
          System.out.println(e.getMessage());
          throw e;
      }
    }
    } finally {
      close(stmt);
    }
  }
}
