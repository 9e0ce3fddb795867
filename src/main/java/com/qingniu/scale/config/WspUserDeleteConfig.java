package com.qingniu.scale.config;

import com.qingniu.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;

/**
 * User slots to delete on the next user-management scale that connects. Taking them empties the
 * queue, so a deletion is sent once.
 */
public class WspUserDeleteConfig {
    private static final WspUserDeleteConfig INSTANCE = new WspUserDeleteConfig();
    private List<VisitUser> deleteUser = new ArrayList<>();

    public static WspUserDeleteConfig getInstance() { return INSTANCE; }
    public void setDeleteUser(List<VisitUser> deleteUser) { this.deleteUser = deleteUser; }

    public List<VisitUser> takeDeleteUser() {
        List<VisitUser> users = deleteUser;
        deleteUser = new ArrayList<>();
        return users;
    }
}
