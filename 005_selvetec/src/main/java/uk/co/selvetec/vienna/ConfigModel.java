package uk.co.selvetec.vienna;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.selvetec.framework.Dialogs;
import uk.co.selvetec.framework.ExceptionDialog;
import uk.co.selvetec.framework.JarFile;
import uk.co.selvetec.framework.Model;
import uk.co.wilson.xml.MinML;

/*****************************************************************************
 * =============================================================================
 * Model class for configuration data loaded from a configuration file.
 */

public class ConfigModel
extends Model
{
    private static final String CONFIG_FILE_NAME= "vienna.xml";
    private static final String NEW_FILE_NAME= "vienna.new";
    private static final String BACKUP_FILE_NAME= "vienna.bak";

    /****************************************************************************
     * Configuration data.
     */
    private boolean savePasswords= false;
    /**
     * The default is used when the file has no maxrows element.
     */
    private int maxRows= 1000;
    private Font tableFont= null;
    private Font textFont= null;
    private ConnectionMap connections= null;
    private ConnectionListModel connectionListModel= null;

    /****************************************************************************
     * Save the configuration to its file.
     */

    public void save()
    throws FileNotFoundException, IOException
    {
        // All the work is done in the ConfigSaver constructor.
        new ConfigSaver();
    }

    /****************************************************************************
     * Get save passwords option.
     */

    public boolean
    getSavePasswords()
    {
        return savePasswords;
    }

    /****************************************************************************
     * Set save passwords option. If the option changes, a "password" event
     * is broadcast.
     */

    public void
    setSavePasswords(boolean aSave)
    {
        // The event fires only on an actual change.
        if (aSave != savePasswords) {
            savePasswords= aSave;
            fireEvent("password", new Boolean(savePasswords));
        }
    }

    /****************************************************************************
     * Get maximum rows option for SQL query results.
     */

    public int
    getMaxRows()
    {
        return maxRows;
    }

    /****************************************************************************
     * Set maximum rows option for SQL query results. If the option changes,
     * a "maxrows" event is broadcast.
     */

    public void
    setMaxRows(int max)
    {
        // The event fires only on an actual change.
        if (max != maxRows) {
            maxRows= max;
            fireEvent("maxrows", new Integer(maxRows));
        }
    }

    /****************************************************************************
     * Get table font config option.
     */

    public Font
    getTableFont()
    {
        return tableFont;
    }

    /****************************************************************************
     * Set table fonts option. If the option changes, a "tablefont" event
     * is broadcast.
     */

    public void
    setTableFont(Font font)
    {
        // The font must not be null. An event fires only when the font differs, and the stored
        // font keeps only family, style and size.
        if (! font.equals(tableFont)) {
            tableFont= new Font(font.getFamily(), font.getStyle(),
                                font.getSize());
            fireEvent("tablefont", tableFont);
        }
    }

    /****************************************************************************
     * Get text font config option.
     */

    public Font
    getTextFont()
    {
        return textFont;
    }

    /****************************************************************************
     * Set text fonts option. If the option changes, a "textfont" event
     * is broadcast.
     */

    public void
    setTextFont(Font font)
    {
        // The font must not be null. An event fires only when the font differs, and the stored
        // font keeps only family, style and size.
        if (! font.equals(textFont)) {
            textFont= new Font(font.getFamily(), font.getStyle(),
                               font.getSize());
            fireEvent("textfont", textFont);
        }
    }

    /****************************************************************************
     * Get ConnectionModel for given connection name.
     */

    public ConnectionModel getConnectionModel(String name)
    {
        return (ConnectionModel)connections.get(name);
    }

    /****************************************************************************
     * Get connection URL option.
     */

    public String
    getConnectionUrl(String name)
    {
        // Returns null when no connection has this name.
        String url= null;
        ConnectionModel connection= (ConnectionModel)connections.get(name);
        if (connection != null) {
            url= connection.getUrl();
        }
        return url;
    }
    /****************************************************************************
     * Get connection driver class option.
     */

    public String
    getConnectionDriverClass(String name)
    {
        String driverClass= null;
        ConnectionModel connection= (ConnectionModel)connections.get(name);
        if (connection != null) {
            driverClass= connection.getDriverClass();
        }
        return driverClass;
    }

    /****************************************************************************
     * Get connection user name option.
     */

    public String
    getConnectionUserName(String name)
    {
        String userName= null;
        ConnectionModel connection= (ConnectionModel)connections.get(name);
        if (connection != null) {
            userName= connection.getUserName();
        }
        return userName;
    }

    /****************************************************************************
     * Get connection password option.
     */

    public String
    getConnectionPassword(String name)
    {
        String password= null;
        ConnectionModel connection= (ConnectionModel)connections.get(name);
        if (connection != null) {
            password= connection.getPassword();
        }
        return password;
    }

    /****************************************************************************
     * Turn any XML-dangerous characters in this name into escape characters.
     */

    public String
    encodeXML(String uncoded)
    {
        String result= uncoded;
        // '&' must be escaped first. Otherwise the '&' inside each entity added later would be
        // escaped again, so "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
        result= encodeChar(result, '&', "&amp;");
        result= encodeChar(result, '<', "&lt;");
        result= encodeChar(result, '>', "&gt;");
        result= encodeChar(result, '"', "&quot;");
        return result;
    }

    /****************************************************************************
     * Replace ocurrences of char encodeChar in string uncoded with encoded
     * string encodeWith.
     */

    public String
    encodeChar(String uncoded, char encodeChar, String encodeWith)
    {
        String result= uncoded;
        if (result != null) {
            // The search resumes at i + 1, so the first character of the replacement is never
            // matched again. For example, "a&b" becomes "a&amp;b", and the next search starts
            // inside "amp;". This only terminates if encodeWith has no encodeChar after its first
            // position. A null input is returned as null.
            for (int i= result.indexOf(encodeChar);
                 i >= 0;
                 i= result.indexOf(encodeChar, i +1)) {
                result= result.substring(0, i) +encodeWith
                    +result.substring(i + 1);
            }
        }
        return result;
    }

    /****************************************************************************
     * Add a connection. Broadcasts an "add" ModelEvent with the name
     * of the added connection.
     */

    public void
    addConnection(String name, String url, String driverClass, String userName,
                  String password)
        throws ConfigException
    {
        // Connection names must be unique
        if (getConnectionModel(name) != null) {
            throw new ConfigException("Duplicate connection name");
        }
        if (name.equals("")) {
            throw new ConfigException("Connection name cannot be null");
        }
        if (url.equals("")) {
            throw new ConfigException("URL cannot be null");
        }
        if (driverClass.equals("")) {
            throw new ConfigException("Driver class cannot be null");
        }
        ConnectionModel connection= new ConnectionModel();
        connection.setName(name);
        connection.setUrl(url);
        connection.setDriverClass(driverClass);
        connection.setUserName(userName);
        connection.setPassword(password);
        connections.put(name, connection);
        // The list model is updated only if it has already been created. Otherwise
        // getConnectionListModel builds it later from the map.
        if (connectionListModel != null) {
            connectionListModel.addElement(name);
        }
        fireEvent("add", name);
    }

    /****************************************************************************
     * Amend a connection. If the name is unchanged, an "amend" ModelEvent is
     * broadcast; otherwise the connection is added under its new name and
     * the old one is removed.
     */

    public void
    amendConnection(String name, String newName, String url, String driverClass,
                    String userName, String password)
        throws ConfigException
    {
        if (name.equals(newName)) {
            // The name must already exist, since a missing entry gives null here. In this branch
            // url and driverClass are not checked for being empty.
            ConnectionModel connection=
                (ConnectionModel)connections.get(name);
            connection.setUrl(url);
            connection.setDriverClass(driverClass);
            connection.setUserName(userName);
            connection.setPassword(password);
            fireEvent("amend", name);
        } else {
            // The new entry is added before the old one is removed, firing "add" then "remove". If
            // addConnection throws, for example because newName is already in use or is empty, the
            // old connection stays as it was.
            addConnection(newName, url, driverClass, userName, password);
            removeConnection(name);
            if (connectionListModel != null) {
                connectionListModel.removeElement(name);
            }
        }
    }

    /****************************************************************************
     * Remove a connection. Broadcasts a "remove" ModelEvent with the name
     * of the removed connection.
     */

    public void
    removeConnection(String name)
    {
        connections.remove(name);
        if (connectionListModel != null) {
            connectionListModel.removeElement(name);
        }
        fireEvent("remove", name);
    }

    /****************************************************************************
     * Get ConnectionListModel for list of connections.
     */

    public ConnectionListModel getConnectionListModel()
    {
        // Make up the initial list conent, for new list models
        if (connectionListModel == null) {
            Vector connectionList= new Vector();
            // The first entry is always "[Disconnected]", followed by the connection names in map
            // order. The list is built once, and later changes come from addConnection and
            // removeConnection.
            connectionList.addElement("[Disconnected]");
            Collection c= connections.values();
            Iterator i= c.iterator();
            while (i.hasNext()) {
                ConnectionModel m= (ConnectionModel)i.next();
                connectionList.addElement(m.getName());
            }
            connectionListModel=
                new ConnectionListModel(connectionList);
        }
        return connectionListModel;
    }

    /****************************************************************************
     * Allow assignment of this ConfigModel from another object.
     */

    public void assign(ConfigModel copy)
    {
        fireEvent("update", "begin");
        // These two fields are assigned directly, so no "password" or "maxrows" event fires. The
        // font setters below do fire events, inside the "update" begin/end bracket.
        savePasswords= copy.savePasswords;
        maxRows= copy.maxRows;
        setTableFont(copy.tableFont);
        setTextFont(copy.textFont);
        // The connection map must be replaced before getConnectionListModel runs, because that
        // method reads it when the list model does not exist yet.
        connections= new ConnectionMap(this, copy.connections);
        // This makes sure this model has a list model before copying the other one into it.
        getConnectionListModel();
        this.connectionListModel.assign(copy.connectionListModel);
        fireEvent("update", "end");
    }

    /****************************************************************************
     * Constructor:
     * Create a configuration model. Populate it from the file name
     * CONFIG_FILE_NAME in the user's home directory. If no file is found
     * in that directory, copy one from the jar built-in resource.
     * Errors reading or parsing the file are fatal.
     */

    public ConfigModel()
        throws FileNotFoundException, ConfigException
    {
        new ConfigLoader(this);
    }

    /****************************************************************************
     * Create a configuration model from a copy.
     */

    public ConfigModel(ConfigModel copy)
    {
        assign(copy);
    }

    /****************************************************************************
     * A class for loading configuration elements from a stream.
     * =============================================================================
     */

    private static class ConfigLoader
    extends MinML
    {
        // data
        private String currentElement;
        // the current element's text so far: the parser may hand it over in pieces
        private StringBuffer currentText= new StringBuffer();
        private Font currentFont;
        private ConnectionModel currentConnection;
        /**
         * fontName, fontStyle and fontSize keep the last family, style and size text seen, and
         * they are never reset between fonts. A font element missing one of these takes the value
         * from the previous font.
         */
        private String fontName;
        private String fontStyle;
        private String fontSize;
        private String errorMessage;
        private final ConfigModel configModel; // reference to the parent object

        // XML parser callbacks

        public void
        startElement(String name, AttributeList attributes)
        {
            currentElement= new String(name);
            currentText.setLength(0);
            if (name.equals("tablefont")) {
                // This is a placeholder, replaced by parseFont when the matching end tag is
                // reached.
                configModel.tableFont= new Font("Dialog", Font.PLAIN, 12);
                currentFont= configModel.tableFont;
            } else if (name.equals("textfont")) {
                configModel.textFont= new Font("Dialog", Font.PLAIN, 12);
                currentFont= configModel.textFont;
            } else if (name.equals("connection")) {
                currentConnection= new ConnectionModel();
            }
        }

        public void
        endElement(String name)
        {
            if (name.equals("textfont")) {
                configModel.textFont= parseFont(fontName, fontStyle, fontSize);
            } else if (name.equals("tablefont")) {
                configModel.tableFont= parseFont(fontName, fontStyle, fontSize);
            } else if (name.equals("connection")) {
                // Connections are keyed by name, so a later connection in the file with the same
                // name replaces an earlier one. Because the map is a TreeMap, connections are
                // listed and saved in name order.
                configModel.connections.put(currentConnection.getName(),
                                  currentConnection);
                currentConnection= null;
            }
        }

        public void
        characters(char[] ch, int start, int length)
        {
            String text= currentText.append(ch, start, length).toString();
            if (currentElement.equals("savepassword")) {
                // Boolean(String) is true only for "true", ignoring case. Any other text gives
                // false.
                Boolean aSave= new Boolean(text);
                configModel.savePasswords= aSave.booleanValue();
            } else if (currentElement.equals("maxrows")) {
                // Text that is not a decimal integer throws NumberFormatException.
                Integer max= new Integer(text);
                configModel.maxRows= max.intValue();
            } else if (currentElement.equals("family")) {
                fontName= new String(text);
            } else if (currentElement.equals("style")) {
                fontStyle= new String(text);
            } else if (currentElement.equals("size")) {
                fontSize= new String(text);
            } else if (currentElement.equals("name")) {
                // A misplaced tag only records a message and parsing continues. Only the last
                // message is kept, and the constructor turns it into a ConfigException.
                if (currentConnection == null) {
                    errorMessage= "Misplaced <name> tag.";
                } else {
                    currentConnection.setName(text);
                }
            } else if (currentElement.equals("url")) {
                if (currentConnection == null) {
                    errorMessage= "Misplaced <url> tag.";
                } else {
                    currentConnection.setUrl(text);
                }
            } else if (currentElement.equals("driver")) {
                if (currentConnection == null) {
                    errorMessage= "Misplaced <driver> tag.";
                } else {
                    currentConnection.setDriverClass(text);
                }
            } else if (currentElement.equals("username")) {
                if (currentConnection == null) {
                    errorMessage= "Misplaced <username> tag.";
                } else {
                    currentConnection.setUserName(text);
                }
            } else if (currentElement.equals("password")) {
                if (currentConnection == null) {
                    errorMessage= "Misplaced <password> tag.";
                } else {
                    currentConnection.setPassword(text);
                }
            }
        }

        public void
        fatalError(SAXParseException ex)
        throws SAXException
        {
            // The message is recorded instead of thrown, so parse returns normally and the
            // constructor reports the error as a ConfigException.
            errorMessage= ex.getMessage();
        }

        // Full font parsing
        private Font
        parseFont(String fontName, String fontStyle, String fontSize)
        {
            int styles= 0;
            // Tokens are ORed into the style. "plain" adds nothing because Font.PLAIN is 0, and
            // unrecognised tokens are ignored. For example, "bold,italic" gives 1 | 2 = 3.
            StringTokenizer st= new StringTokenizer(fontStyle, ",");
            while (st.hasMoreElements()) {
                String style= (String)st.nextElement();
                if (style.equals("plain")) {
                    styles |= Font.PLAIN;
                } else if (style.equals("bold")) {
                    styles |= Font.BOLD;
                } else if (style.equals("italic")) {
                    styles |= Font.ITALIC;
                }
            }
            // A size that is not a decimal integer throws NumberFormatException.
            Integer size= new Integer(fontSize);
            return new Font(fontName, styles,  size.intValue());
        }

        private void
        createConfig(File configFile)
        throws IOException
        {
            JarFile.copyTextFromJar(CONFIG_FILE_NAME, configFile);
            Dialogs.showInformation
                ("Created configuration",
                 "The file " +configFile.getName()
                 +" has been created in your home directory.");
        }

        public ConfigLoader(ConfigModel model)
        throws FileNotFoundException, ConfigException
        {
            // initialistion
            this.configModel= model;
            currentElement= null;
            currentFont= null;
            currentConnection= null;
            fontName= null;
            fontStyle= null;
            fontSize= null;
            errorMessage= null;
            // The model starts with an empty connection map, and parsing fills it through
            // endElement.
            configModel.connections= new ConnectionMap(configModel);

            try {
                // Create config file if it doesn't exist
                String userHome= System.getProperty("user.home");
                File configFile= new File(userHome, CONFIG_FILE_NAME);
                // On first run, a default file is copied from the jar resource and the user is
                // told before parsing.
                if (! configFile.exists()) {
                    createConfig(configFile);
                }
                // Parse config from that file, which is closed again after
                InputStreamReader in= new InputStreamReader(new FileInputStream(configFile));
                try {
                    parse(in);
                } finally {
                    in.close();
                }
                if (errorMessage != null) {
                    throw new ConfigException(errorMessage);
                }
            } catch (FileNotFoundException ex) {
                throw ex;
            } catch (IOException ex) {
                new ExceptionDialog(ex);
                System.exit(1);
            } catch (SAXException ex) {
                new ExceptionDialog(ex);
                System.exit(1);
            }
        }
    }

    /****************************************************************************
     * A class for saving configuration elements to a file.
     * =============================================================================
     */

    private class ConfigSaver
    {
        // Save the configuration
        private void
        saveFile(File newFile)
        throws FileNotFoundException, IOException
        {
            FileOutputStream os= new FileOutputStream(newFile);
            PrintStream out= new PrintStream(os);
            out.println("<vienna>");
            out.println("  <options>");
            out.print("    <savepassword>");
            out.print(savePasswords);
            out.println("</savepassword>");
            out.print("    <maxrows>");
            out.print(maxRows);
            out.println("</maxrows>");
            saveFont(out, "tablefont", tableFont);
            saveFont(out, "textfont", textFont);
            out.println("  </options>");
            Collection c= connections.values();
            Iterator i= c.iterator();
            while (i.hasNext()) {
                ConnectionModel connection= (ConnectionModel)i.next();
                out.println("  <connection>");
                out.print("    <name>");
                out.print(encodeXML(connection.getName()));
                out.println("</name>");
                out.print("    <url>");
                out.print(encodeXML(connection.getUrl()));
                out.println("</url>");
                out.print("    <driver>");
                out.print(encodeXML(connection.getDriverClass()));
                out.println("</driver>");
                out.print("    <username>");
                out.print(encodeXML(connection.getUserName()));
                out.println("</username>");
                // Passwords are written only when savePasswords is set. Otherwise the file has no
                // password element, and connections load without one.
                if (savePasswords) {
                    out.print("    <password>");
                    out.print(encodeXML(connection.getPassword()));
                    out.println("</password>");
                }
                out.println("  </connection>");
            }
            out.println("</vienna>");
            out.close();
            // A PrintStream keeps its write errors: a file written only in part must not replace
            // the configuration.
            if (out.checkError()) {
                throw new IOException("Cannot write " +newFile);
            }
        }

        // Backup original file
        private void
        backupOriginal(File originalFile, File backupFile)
        {
            // An old backup is removed before the rename, because File.renameTo onto an existing
            // file can fail on some platforms.
            if (backupFile.exists()) {
                backupFile.delete();
            }
            if (originalFile.exists()) {
                originalFile.renameTo(backupFile);
            }
        }

        // Rename latest save file to orignial name
        private void
        renameNew(File newFile, File configFile)
        throws IOException
        {
            if (! newFile.renameTo(configFile)) {
                throw new IOException("Cannot rename " +newFile +" to " +configFile);
            }
        }

        // Save font
        private void
        saveFont(PrintStream out, String title, Font font)
        {
            out.println("    <" +title +">");

            out.print("      <family>");
            out.print(font.getFamily());
            out.println("</family>");
            out.print("      <style>");
            int style= font.getStyle();
            // Font.BOLD + Font.ITALIC is 3, the combined style. It is written as "bold,italic",
            // which parseFont splits on the comma and ORs back to 3. Any other style value is
            // written as "plain".
            if (style == Font.BOLD +Font.ITALIC) {
                out.print("bold,italic");
            } else if (style == Font.BOLD) {
                out.print("bold");
            } else if (style == Font.ITALIC) {
                out.print("italic");
            } else {
                out.print("plain");
            }
            out.println("</style>");
            out.print("      <size>");
            out.print(font.getSize());
            out.println("</size>");

            out.println("    </" +title +">");
        }

        public ConfigSaver()
        throws FileNotFoundException, IOException
        {
            String userHome= System.getProperty("user.home");
            File backupFile= new File(userHome, BACKUP_FILE_NAME);
            File configFile= new File(userHome, CONFIG_FILE_NAME);
            File newFile= new File(userHome, NEW_FILE_NAME);
            // The new content is written to a separate file first, so a failure while writing
            // leaves the existing configuration file untouched. Only after the write completes is
            // the original moved to the backup name and the new file renamed into place.
            saveFile(newFile);
            backupOriginal(configFile, backupFile);
            renameNew(newFile, configFile);
        }
    }

    /****************************************************************************
     * A private class for maps between connection names and connection objects.
     * =============================================================================
     */

    private static class ConnectionMap
    extends TreeMap
    {
        // data
        private final ConfigModel configModel; // reference to the parent object

        public ConnectionMap(ConfigModel model)
        {
            configModel= model;
        }

        public ConnectionMap(ConfigModel model, ConnectionMap copy)
        {
            configModel= model;
            Collection c= copy.values();
            Iterator i= c.iterator();
            while (i.hasNext()) {
                ConnectionModel original= (ConnectionModel)i.next();
                // Each entry is rebuilt through the ConnectionModel(original) constructor and
                // keyed by the original's name.
                ConnectionModel m= new ConnectionModel(original);
                put(original.getName(), m);
            }
        }
    }

}
