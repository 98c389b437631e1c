/*
 * Immutable key for a favourite, equal to another only when both the data object type and the id
 * match.
 */
package com.welvera.android.domovea.builtin.bo;

public class FavoriteIdentifier {
    public final int dataObjectType;
    public final String id;

    public FavoriteIdentifier(int dataObjectType, String id) {
        this.dataObjectType = dataObjectType;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FavoriteIdentifier that = (FavoriteIdentifier) o;

        if (dataObjectType != that.dataObjectType) {
            return false;
        }
        // id must be non-null here and in hashCode, or a NullPointerException is thrown.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        // Combines the type and the id with the multiplier 31, so equal identifiers hash alike.
        int result = dataObjectType;
        result = 31 * result + id.hashCode();
        return result;
    }
}
