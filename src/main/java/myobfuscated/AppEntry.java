/*
 * Plain data holder for one list entry: one getter and one setter for each field, with no
 * validation or derived values.
 */
package myobfuscated;

/** An entry of the discover tab's list (pubcont), kept in the detection table for its hot/new marks. */
public class AppEntry {
    /**
     * Numeric fields stay 0 and text fields stay null until a setter runs. Nothing here limits the
     * int values, so callers must read the hot, new and effective marks as whatever integers they
     * were given.
     */
    private int id, parentId, goToType, styleNum, isHot, isNew, effective;
    /**
     * The colour and URL fields are stored as text exactly as set; nothing here parses or checks
     * them.
     */
    private String name, iconUrl, imageUrl, description, goToUrl, packageName, startName, titleColor,
            descriptionColor, plat;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public int getGoToType() { return goToType; }
    public void setGoToType(int goToType) { this.goToType = goToType; }
    public int getStyleNum() { return styleNum; }
    public void setStyleNum(int styleNum) { this.styleNum = styleNum; }
    public int getIsHot() { return isHot; }
    public void setIsHot(int isHot) { this.isHot = isHot; }
    public int getIsNew() { return isNew; }
    public void setIsNew(int isNew) { this.isNew = isNew; }
    public int getEffective() { return effective; }
    public void setEffective(int effective) { this.effective = effective; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getGoToUrl() { return goToUrl; }
    public void setGoToUrl(String goToUrl) { this.goToUrl = goToUrl; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getStartName() { return startName; }
    public void setStartName(String startName) { this.startName = startName; }
    public String getTitleColor() { return titleColor; }
    public void setTitleColor(String titleColor) { this.titleColor = titleColor; }
    public String getDescriptionColor() { return descriptionColor; }
    public void setDescriptionColor(String descriptionColor) { this.descriptionColor = descriptionColor; }
    public String getPlat() { return plat; }
    public void setPlat(String plat) { this.plat = plat; }
}
