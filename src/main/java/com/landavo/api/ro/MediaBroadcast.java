/*
 * Selectable broadcast option with an id, display name, type, rank and default flag, identified by
 * id alone.
 */
package com.landavo.api.ro;

import java.io.Serializable;

public class MediaBroadcast implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String displayName;
    public String type;
    public int rank;
    public boolean isDefault;

    /**
     * Default type is "None" with id and rank 0.
     */
    public MediaBroadcast() {
        this(0, "", "None", 0, false);
    }
    public MediaBroadcast(int id, String displayName, String type, int rank, boolean isDefault) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
        this.rank = rank;
        this.isDefault = isDefault;
    }

    public String toString() {
        return this.displayName ;
    }

    /**
     * Only id counts, so two options with the same id and different names are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof MediaBroadcast))
            return false;

        MediaBroadcast that = (MediaBroadcast) obj;

        return (this.id == that.id);

    }

    /**
     * Returns the id, matching equals, so equal options land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return this.id;
    }

}
