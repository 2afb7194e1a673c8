package com.zhouwei.mzbanner.holder;

/** Stand-in for MZBannerView's holder factory. */
public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
