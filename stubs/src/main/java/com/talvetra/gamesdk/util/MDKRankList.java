/*
 * Stand-in for the Momo game SDK's rank page (com.talvetra.gamesdk.util.MDKRankList): the users of
 * one page of a rank, best score first.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MDKRankList implements Iterable<MDKUser> {
    private final List<MDKUser> users;

    public MDKRankList(List<MDKUser> users) {
        this.users = new ArrayList<MDKUser>(users);
    }

    @Override
    public Iterator<MDKUser> iterator() {
        return users.iterator();
    }
}
