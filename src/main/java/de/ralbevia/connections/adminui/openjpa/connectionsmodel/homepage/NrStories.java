/*
 * Maps one row of HOMEPAGE.NR_STORIES, keyed by story id, together with its related community id
 * and event time. Plain getters and setters copy values in and out with no checks.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the NR_STORIES database table.
 * 
 */
@Entity
@Table( schema = "HOMEPAGE", name = "NR_STORIES" )
public class NrStories
{
    @Id
    @Column( name = "STORY_ID" )
    private String storyId;

    /**
     * Held as a raw id string. No relationship mapping is made, so no community entity is loaded
     * with the story.
     */
    @Column( name = "RELATED_COMMUNITY_ID" )
    private String relatedCommunityId;

    /**
     * java.sql.Timestamp maps straight to the column's timestamp value. Any precision or time-zone
     * handling is left to the driver.
     */
    @Column( name = "EVENT_TIME" )
    private Timestamp eventTime;

    public String getStoryId()
    {
        return storyId;
    }

    public void setStoryId(String storyId)
    {
        this.storyId = storyId;
    }

    public String getRelatedCommunityId()
    {
        return relatedCommunityId;
    }

    public void setRelatedCommunityId(String relatedCommunityId)
    {
        this.relatedCommunityId = relatedCommunityId;
    }

    public Timestamp getEventTime()
    {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime)
    {
        this.eventTime = eventTime;
    }

}
