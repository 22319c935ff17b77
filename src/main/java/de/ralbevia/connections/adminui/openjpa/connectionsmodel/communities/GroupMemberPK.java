/*
 * A composite key value that pairs a group UUID with a community UUID. Two keys are equal only
 * when both fields match, with null matching only null, and hashCode agrees with that because it
 * sums the two field hashes and counts a null field as 0.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

public class GroupMemberPK {
	private String groupUuid;
	private String communityUuid;
	
	public String getGroupUuid() {
		return groupUuid;
	}
	public void setGroupUuid(String groupUuid) {
		this.groupUuid = groupUuid;
	}
	public String getCommunityUuid() {
		return communityUuid;
	}
	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}
	
	@Override
	public int hashCode(){
		// Adding the two hashes ignores order, so swapping the group and community values gives
		// the same hash, while equals still tells those keys apart.
		return (this.groupUuid==null?0:this.groupUuid.hashCode())+(this.communityUuid==null?0:this.communityUuid.hashCode());
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj==this){
			return true;
		}
		if(obj instanceof GroupMemberPK == false){
			return false;
		}
		GroupMemberPK pk = (GroupMemberPK)obj;
		// A null field here equals only a null field in the other key, and a non-null field is
		// compared with String.equals.
		if((this.communityUuid==null&&pk.communityUuid!=null)||(this.communityUuid!=null&&this.communityUuid.equals(pk.communityUuid)==false)){
			return false;
		}
		if((this.groupUuid==null&&pk.groupUuid!=null)||(this.groupUuid!=null&&this.groupUuid.equals(pk.groupUuid)==false)){
			return false;
		}
		return true;
	}

}
