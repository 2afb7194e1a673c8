package myobfuscated;

/** A subscription category: the last article read (old id) and the newest one (the reply's Id). */
public class SubscribeItem {
    private String typeId, name;
    private int oldId, newId;

    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getOldId() { return oldId; }
    public void setOldId(int oldId) { this.oldId = oldId; }
    public int getNewId() { return newId; }
    public void setNewId(int newId) { this.newId = newId; }
    public void setId(int id) { this.newId = id; }
}
