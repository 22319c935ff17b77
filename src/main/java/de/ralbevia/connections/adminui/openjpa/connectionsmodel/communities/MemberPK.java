/*
 * Composite key of a member UUID and a community UUID with getters and setters for both parts and
 * value-based equals and hashCode.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

public class MemberPK {
	private String memberUuid;
	private String communityUuid;
	
	public String getMemberUuid() {
		return memberUuid;
	}
	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}
	public String getCommunityUuid() {
		return communityUuid;
	}
	public void setCommunityUuid(String communityUuid) {
		this.communityUuid = communityUuid;
	}
	
	@Override
	public int hashCode(){
		// Adds the two string hashes, counting null as 0, so swapping member and community gives
		// the same hash; equals still tells such keys apart.
		return (this.memberUuid==null?0:this.memberUuid.hashCode())+(this.communityUuid==null?0:this.communityUuid.hashCode());
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj==this){
			return true;
		}
		if(obj instanceof MemberPK == false){
			return false;
		}
		MemberPK pk = (MemberPK)obj;
		// A null community UUID matches only null, otherwise String.equals decides; a mismatch
		// returns false before the member is checked.
		if((this.communityUuid==null&&pk.communityUuid!=null)||(this.communityUuid!=null&&this.communityUuid.equals(pk.communityUuid)==false)){
			return false;
		}
		// Same rule for the member UUID, reached only when the community parts already agree.
		if((this.memberUuid==null&&pk.memberUuid!=null)||(this.memberUuid!=null&&this.memberUuid.equals(pk.memberUuid)==false)){
			return false;
		}
		return true;
	}

}
