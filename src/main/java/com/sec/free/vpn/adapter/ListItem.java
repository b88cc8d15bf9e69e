/*
 * Row model whose view type picks the holder BaseListAdapter creates.
 */
package com.sec.free.vpn.adapter;

public abstract class ListItem
{
    public abstract int getViewType();
}
