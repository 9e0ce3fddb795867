package com.qingniu.scale.wsp.model.send;

/**
 * A user slot on a WSP or VA scale.
 */
public class VisitUser {
    private int userIndex;

    public int getUserIndex() { return userIndex; }
    public void setUserIndex(int userIndex) { this.userIndex = userIndex; }
}
