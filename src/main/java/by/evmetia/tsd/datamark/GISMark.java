/*
 * Settings holder for label lookups; Service reads timeout as milliseconds.
 */
package by.evmetia.tsd.datamark;

public class GISMark
{
    public boolean enable;
    public String user;
    public String pass;
    public String server;
    public int timeout;
}
