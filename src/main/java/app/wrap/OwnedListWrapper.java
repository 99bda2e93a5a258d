/*
 * ListWrapper that stores owner and also hands it to the superclass as new n_2(5, owner).
 */
package app.wrap;

import ab.n_2;

import app.types.y_2;

import java.util.List;

public final class OwnedListWrapper extends ListWrapper {
    public final y_2 owner;

    public OwnedListWrapper(List list, y_2 owner) {
        super(list, new n_2(5, owner));
        this.owner = owner;
    }
}
