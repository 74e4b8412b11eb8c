package com.garmenia.xmpp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A broadcast group kept on this device. gid and groupId are one value: the group's id, which also
 * names its chat thread (gid + "@domain").
 */
public class Group implements Serializable {
    private String groupId;
    private String name;
    private ArrayList<XmppUser> members;
    private XmppUser leader;

    public String getGid() {
        return groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<XmppUser> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<XmppUser> members) {
        this.members = members;
    }

    public XmppUser getLeader() {
        return leader;
    }

    public void setLeader(XmppUser leader) {
        this.leader = leader;
    }
}
