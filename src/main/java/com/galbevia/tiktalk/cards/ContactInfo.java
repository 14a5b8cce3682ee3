/*
 * Plain holder of one post's display values, filled by FragmentHome.createList and read by both
 * adapters.
 */
package com.galbevia.tiktalk.cards;

public class ContactInfo {
    public String name;
    public String handle;
    public String time;
    public String down;
    public String up;
    public String objectId;
    public Boolean upstatus;
    public Boolean downstatus;
    public String replies;
    public String attachment;
}
