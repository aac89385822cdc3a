/*
 * Holds a row's detail view so that reused rows skip findViewById.
 */
package com.sellafen.jlev.goomba;

final class ViewHolder {
    public CityDetailView detailView;
}
