/*
 * Stand-in for ConvenientBanner's page tap listener
 * (com.bigkoo.convenientbanner.listener.OnItemClickListener; the library is not served): gets the
 * index of the tapped item.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
