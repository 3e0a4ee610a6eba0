/*
 * Lets an item report which row type a multi-type list shows it with.
 */
package adapter;

/** An item that tells a multi-type list which row type shows it. */
public interface ItemTypeProvider {
    int getItemType();
}
