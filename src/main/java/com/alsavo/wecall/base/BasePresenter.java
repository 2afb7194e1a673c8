/*
 * Holds the view a presenter reports back to, fixed at construction.
 */
package com.alsavo.wecall.base;

public class BasePresenter<V> {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }
}
