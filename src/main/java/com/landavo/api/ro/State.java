package com.landavo.api.ro;

/**
 * A state the service runs in: short name (e.g. "NSW"), full name and its phone number.
 */
public class State {
    public int stateID;
    public String name;
    public String fullName;
    public boolean isServiceable;
    public String nspPhone;

    public State() {
        this(0, "", "", false, "");
    }

    public State(int stateID, String name, String fullName, boolean isServiceable, String nspPhone) {
        this.stateID = stateID;
        this.name = name;
        this.fullName = fullName;
        this.isServiceable = isServiceable;
        this.nspPhone = nspPhone;
    }
}
