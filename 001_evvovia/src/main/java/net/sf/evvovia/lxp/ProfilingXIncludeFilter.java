/*
 * Runs as an adaptive XInclude SAX filter that, at document start, combines the current user's
 * applied edits with an optional type conversion into one transformation and installs that
 * transformation's filter. The profile manager and user must be set before parsing. When no
 * document info was set, it comes from the locator's system id. Each included document is read
 * through a new child filter that receives the profile manager, user and type database, and whose
 * target type is the parent's source type at the include point, so edits also reach nested
 * content.
 */
package net.sf.evvovia.lxp;

import java.io.IOException;
import java.util.Iterator;

import net.sf.evvovia.xml.include.AdaptiveXIncludeFilter;
import net.sf.evvovia.xml.include.XIncludeFilter;
import net.sf.evvovia.xml.type.MultiTransformation;
import net.sf.evvovia.xml.type.MultiTransformationImpl;
import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.TypeTransformation;
import net.sf.evvovia.xml.type.TypeTransformationException;
import net.sf.evvovia.xml.type.VariantImpl;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

public class ProfilingXIncludeFilter
        extends AdaptiveXIncludeFilter {

  public ProfilingXIncludeFilter() {
    super();
  }

  public ProfilingXIncludeFilter(XMLReader parent) {
    super(parent);
  }

  // Profile manager
  protected ProfileManager profileManager;

  /**
   * Returns the ProfileManager
   */
  public ProfileManager getProfileManager() {
    return profileManager;
  }

  /**
   * Sets the ProfileManager.
   * 
   * @param pm
   *          ProfileManager.
   */
  public void setProfileManager(ProfileManager pm) {
    profileManager = pm;
  }

  // The user id
  protected UserInfo user;

  /**
   * Returns the UserInfo.
   */
  public UserInfo getUserInfo() {
    return user;
  }

  /**
   * Sets the UserInfo.
   * 
   * @param userInfo
   *          user id
   */
  public void setUserInfo(UserInfo userInfo) {
    user = userInfo;
  }

  // The document info
  protected DocumentInfo document;

  /**
   * Returns the DocumentInfo.
   */
  public DocumentInfo getDocumentInfo() {
    return document;
  }

  /**
   * Sets the DocumentInfo.
   * 
   * @param documentInfo
   *          document info
   */
  public void setDocumentInfo(DocumentInfo documentInfo) {
    document = documentInfo;
  }

  public void setDocumentLocator(Locator loc) {
    super.setDocumentLocator(loc);

    // An explicitly set DocumentInfo is kept. Only when none exists does the locator's system id
    // name the document for the edit lookup.
    if (loc != null && getDocumentInfo() == null) {
      setDocumentInfo(new DocumentInfoImpl(loc.getSystemId()));
    }

  }

  public XIncludeFilter getXIncludeFilter() {
    return new XIncludeFilter() {
      public XMLReader getXMLReader(String variant) throws SAXException {
        XMLReader parser = super.getXMLReader(variant);

        // The child wraps the variant's reader, so included content passes through its own
        // profiling and type conversion.
        ProfilingXIncludeFilter child = new ProfilingXIncludeFilter(parser);
        child.setProfileManager(ProfilingXIncludeFilter.this.getProfileManager());
        child.setUserInfo(ProfilingXIncludeFilter.this.getUserInfo());
        child.setTypeDatabase(ProfilingXIncludeFilter.this.getTypeDatabase());
        child.setVariant(new VariantImpl(variant));
        // The source type at the include point becomes the child's target type, so included
        // content is converted to the type its context expects.
        Type t = ProfilingXIncludeFilter.this.getSourceTypeForCurrentContext();
        child.setTargetType(t);

        // The child is created without document info, so this call gives it one from the locator's
        // system id whenever the locator is non-null.
        child.setDocumentLocator(getDocumentLocator());

        return child;
      }
    };
  }

  public void startDocument() throws SAXException {
    // The transformation is built and its filter installed before startDocument is forwarded. The
    // event then goes to the installed filter if it is a content handler, or else straight to the
    // content handler.
    TypeTransformation tt = getTransformation();
    try {

      XMLFilter f = tt.newFilter();
      setFilter(f);
      System.out.println("&&&&&& filter=" + f);
    } catch (TypeTransformationException tte) {
      // A failure while creating the filter is wrapped in a SAXException, which aborts the parse.
      throw new SAXException(tte);
    }
    if (filter != null) {
      if (isContentHandler) {
        ((ContentHandler) filter).startDocument();
      }
    } else if (contentHandler != null) {
      contentHandler.startDocument();
    }
    if (outputPropertiesListener != null) {
      outputPropertiesListener.setOutputProperties(getOutputProperties());
    }
  }

  public TypeTransformation getTransformation()
  throws SAXException {
    // The profile manager is called without a null check, so it must be set before parsing starts.
    ProfileManager pm = getProfileManager();
    UserInfo ui = getUserInfo();
    DocumentInfo di = getDocumentInfo();
    TypeDatabase tdb = getTypeDatabase();
    Type srcType = getSourceType();
    Type targetType = getTargetType();
    System.out.println("\nDETECTED src" + srcType + "\nDETECTED tgt" + targetType);

    Iterator edits = null;
    System.out.println("Getting edits for user=" + ui + ", doc=" + di);
    try {
      // If the edits cannot be fetched, the LXPException is rethrown as a SAXException with the
      // original as its cause.
      edits = pm.getAppliedEditsIterator(ui, di);
    } catch (LXPException le) {
      throw new SAXException("Cannot getAppliedEditsIterator", le);
    }

    MultiTransformation multi = new MultiTransformationImpl();
    System.out.println("edits.hasNext()=" + edits.hasNext());
    // Edit transformations are added in iterator order, all before the type transformation.
    while (edits.hasNext()) {
      Edit e = (Edit) edits.next();
      System.out.println(("edit=" + e));
      TypeTransformation pt = null;
      try {
        pt = e.getTransformation();
        System.out.println(("editTransf=" + pt));
      } catch (IOException ioe) {
        throw new SAXException("Cannot getTransformation", ioe);
      }

      System.out.println("PROF-TRANSF " + pt);
      multi.addTransformation(pt);
    }

    // With no target type, only the edits are applied. With no edits and no target type, the
    // combined transformation contains nothing.
    if (targetType != null) {
      TypeTransformation tt = tdb.getTransformation(srcType, targetType, variant);
      System.out.println("TYPE-TRANSF " + tt);
      multi.addTransformation(tt);
    }

    return (TypeTransformation) multi;
  }

}
