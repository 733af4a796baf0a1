/*
 * Mutable holder for one connection's name, JDBC URL, driver class name, user name and password.
 * All five are null until set. A copy constructor gives an independent object to edit.
 */
package uk.co.selvetec.vienna;

/**
 * The settings of one database connection.
 */
public class ConnectionModel
{
    private String name= null;
    private String url= null;
    private String driverClass= null;
    private String userName= null;
    private String password= null;

    public ConnectionModel()
    {
    }

    /**
     * Copies all five fields by reference; Strings are immutable, so setters called later on
     * either object leave the other unchanged.
     */
    public ConnectionModel(ConnectionModel copy)
    {
        name= copy.name;
        url= copy.url;
        driverClass= copy.driverClass;
        userName= copy.userName;
        password= copy.password;
    }

    public String getName() { return name; }
    public void setName(String aName) { name= aName; }
    public String getUrl() { return url; }
    public void setUrl(String aUrl) { url= aUrl; }
    public String getDriverClass() { return driverClass; }
    public void setDriverClass(String aDriverClass) { driverClass= aDriverClass; }
    public String getUserName() { return userName; }
    public void setUserName(String aUserName) { userName= aUserName; }
    public String getPassword() { return password; }
    public void setPassword(String aPassword) { password= aPassword; }
}
