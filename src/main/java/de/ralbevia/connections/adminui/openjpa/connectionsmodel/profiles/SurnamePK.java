package de.ralbevia.connections.adminui.openjpa.connectionsmodel.profiles;

import java.io.Serializable;

/**
 * Composite primary key class for {@link Surname}.
 *
 */
public class SurnamePK implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	// Same attribute names and types as the id fields of Surname
	private String profKey;
	private String profSurname;
	
	
	
	
	
	public String getProfKey() {
		return profKey;
	}
	public void setProfKey(String profKey) {
		this.profKey = profKey;
	}
	
	public String getProfSurname() {
		return profSurname;
	}
	public void setProfSurname(String profSurname) {
		this.profSurname = profSurname;
	}
	
	
	
	
	@Override
	public boolean equals(Object obj) 
	{
		if ( obj == this )
			return true;
		
		if ( ! ( obj instanceof SurnamePK ) )
			return false;
		
		// Both fields must be non-null here. A null profKey or profSurname on this side throws
		// NullPointerException.
		SurnamePK that = (SurnamePK)obj;
		
		// Equal only if both fields match
		return profKey.equals( that.profKey ) && profSurname.equals( that.profSurname );
	}
	
	
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int hash = 17;
		
		// Example: 17*31 + profKey.hashCode(), then that result *31 + profSurname.hashCode(). The
		// same non-null rule as equals applies.
		hash = hash * prime + profKey.hashCode();
		hash = hash * prime + profSurname.hashCode();
		
		return hash;
	}
}
