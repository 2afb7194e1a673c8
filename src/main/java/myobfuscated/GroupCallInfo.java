package myobfuscated;

/** A conference group: id (-1 for the "add group" entry), name and member count. */
public class GroupCallInfo {
	private final int id, memberCount;
	private final String name;

	public GroupCallInfo(int id, String name, int memberCount) {
		this.id = id; this.name = name; this.memberCount = memberCount;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public int getMemberCount() { return memberCount; }
}
