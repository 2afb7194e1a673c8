/*
 * Makes a RelativeLayout act as a single Checkable row. After inflation it gathers every Checkable
 * among its descendants, and setChecked pushes the new state to all of them, notifies the optional
 * listener and swaps the check image on a fixed child. isChecked answers from the stored flag, not
 * from the children.
 */
package com.galtedex.wewe.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtedex.wewe.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;
    /**
     * Filled once in onFinishInflate, so views added after inflation are not tracked.
     */
    private List<Checkable> checkables;
    private OnCheckedChangeListener checkedChangeListener;

    
    public CheckableRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initState(attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(attrs);
    }

    public CheckableRelativeLayout(Context context, int resource) {
        super(context);
        initState(null);
    }

    @Override
    public boolean isChecked() {
       return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Children are updated before the listener runs, so the listener sees them already in the
        // new state; the layout must contain an ImageView with id group_call_contact_checked_image
        // for the image swap to work.
        this.checked = checked;
        for(Checkable _check : checkables)
            _check.setChecked(checked);
        if(this.checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(this, checked);
        ((ImageView)findViewById(R.id.group_call_contact_checked_image)).setImageResource(checked ? R.drawable.group_call_check: R.drawable.group_call_uncheck);

    }

    @Override
    public void toggle() {
        // Sets this view and its descendants to the opposite state. The listener and the icon are
        // updated only through setChecked.
        setChecked(!checked);
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
    
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the layout is inflated from XML, so the list reflects the children
        // present at that moment.
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            collectCheckables(child);
        }
        
    }
    
    private void initState(AttributeSet attrs) {
        this.checked = false;
        // Capacity 5 is only a starting size; the list grows as needed.
        this.checkables = new ArrayList<Checkable>(5);
    }
    
    private void collectCheckables(View child) {
        // A Checkable that is also a ViewGroup is added and still searched, so checkables nested
        // inside it are collected as well; the walk is depth-first in child order.
        if(child instanceof Checkable) {
            checkables.add((Checkable)child);
        }
        if(child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)child;
            int count = group.getChildCount();
            for(int i=0; i< count; i++) {
                View c = group.getChildAt(i);
                collectCheckables(c);
            }
        }
    }
    
}
