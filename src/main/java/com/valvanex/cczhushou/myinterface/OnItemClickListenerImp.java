/*
 * A callback that receives the position of a tapped list item.
 */
package com.valvanex.cczhushou.myinterface;

public interface OnItemClickListenerImp {
    void onItemClick(int position);
}
