// Stand-in for the pickers library's OnItemPickListener (cn.addapp.pickers.listeners), which the
// registry doesn't serve: told which item of a SinglePicker was picked.
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
