/*
 * Picture path with a checked flag; BackgroundAdapter sets the flags so only the tapped picture
 * stays checked, then saves the list.
 */
package com.alsavo.wecall.model;

public class PictureModel {
    private String path;
    private boolean checked;
    public String getPath() { return path; }
    public void setPath(String v) { path = v; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean v) { checked = v; }
    public PictureModel(String path, boolean checked) { this.path = path; this.checked = checked; }
}
