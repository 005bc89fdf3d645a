/*
 * Immutable account record: ID, nick name and token are fixed by the constructor and returned
 * unchanged by the getters, with no null checks.
 */
package com.ralrevik.patrol.datamodel;

public class AccountObject {

    private final String ID;
    private final String nickName;
    private final String token;

    public AccountObject(String ID, String nickName, String token) {
        this.ID = ID;
        this.nickName = nickName;
        this.token = token;
    }

    public String getID() {
        return ID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }
}
