/*
 * Plain bean holding a state name with two flags, stateSwitch and interStateSwitch, read and
 * written through getters and setters. The no-argument constructor leaves the state null and both
 * flags false, while the three-argument one sets all fields at once.
 */
package com.landavo.api.ro.taxisubsidy;

public class TaxiSubsidySchemeModel {

    private String state;
    private boolean stateSwitch;
    private boolean interStateSwitch;

    public TaxiSubsidySchemeModel() {
    }

    public TaxiSubsidySchemeModel(String state, boolean stateSwitch, boolean interStateSwitch) {
        this.state = state;
        this.stateSwitch = stateSwitch;
        this.interStateSwitch = interStateSwitch;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isStateSwitch() {
        return stateSwitch;
    }

    public void setStateSwitch(boolean stateSwitch) {
        this.stateSwitch = stateSwitch;
    }

    public boolean isInterStateSwitch() {
        return interStateSwitch;
    }

    public void setInterStateSwitch(boolean interStateSwitch) {
        this.interStateSwitch = interStateSwitch;
    }
}
