/*
 * Callback that receives the adapter position of a tapped item.
 */
package com.mivorio.dev337735.app647422;

public interface ItemClickListener {

    void onItemClick(int position);
}
