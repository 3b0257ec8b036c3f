/*
 * Pairs one subsidy scheme's id, name, state and enabled flag with the RadioButton or CheckBox
 * that displays it, and lets the data part travel through a Parcel. Each of the two view
 * constructors fills one widget and leaves the other null. Only the four data fields are written
 * to the Parcel; the widgets are never parcelled, so an instance rebuilt by CREATOR has both
 * widgets null.
 */
package com.landavo.api.ro.taxisubsidy;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SubsidySchemeDataBinder implements Parcelable {

    public int schemeId;
    /**
     * transient keeps the widget out of Java serialization, and writeToParcel skips it as well.
     */
    transient RadioButton btn;
    public String name;
    public String state;
    transient CheckBox checkBox;
    public boolean isEnabled;

    public SubsidySchemeDataBinder() {
    }

    public SubsidySchemeDataBinder(RadioButton btn, String name, String state, int schemeId, boolean isEnabled) {
        this.btn = btn;
        this.name = name;
        this.state = state;
        this.schemeId = schemeId;
        this.isEnabled = isEnabled;
    }

    public SubsidySchemeDataBinder(CheckBox checkBox, String name, String state, int schemeId, boolean isEnabled) {
        this.checkBox = checkBox;
        this.name = name;
        this.state = state;
        this.schemeId = schemeId;
        this.isEnabled = isEnabled;
    }

    public int getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(int schemeId) {
        this.schemeId = schemeId;
    }

    public RadioButton getBtn() {
        return btn;
    }

    public void setBtn(RadioButton btn) {
        this.btn = btn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the flag comes back true
     * only for byte 1, so any other byte reads as disabled.
     */
    protected SubsidySchemeDataBinder(Parcel in) {
        schemeId = in.readInt();
        name = in.readString();
        state = in.readString();
        isEnabled = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(schemeId);
        dest.writeString(name);
        dest.writeString(state);
        // The boolean is stored as one byte, 1 for true and 0 for false, which the Parcel
        // constructor compares against 1.
        dest.writeByte((byte) (isEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubsidySchemeDataBinder> CREATOR = new Creator<SubsidySchemeDataBinder>() {
        @Override
        public SubsidySchemeDataBinder createFromParcel(Parcel in) {
            return new SubsidySchemeDataBinder(in);
        }

        @Override
        public SubsidySchemeDataBinder[] newArray(int size) {
            return new SubsidySchemeDataBinder[size];
        }
    };
}
