/*
 * In-memory PageProperties with a content id and a HashMap of extra properties. toString builds
 * the part of a history token that follows the page id, and the state handler parses that same
 * form back into this object.
 */
package de.ralbevia.base.gwt.ui.widgets.state.impl;

import de.ralbevia.base.gwt.logging.Logger;
import de.ralbevia.base.gwt.logging.LoggerFactory;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;

import java.util.HashMap;
import java.util.Map;

public class PagePropertiesImpl implements PageProperties {

	/**
	 * Holds the mutable instance; equals and hashCode are not overridden, so map lookups by this
	 * object use identity.
	 */
	private final static Logger logger = LoggerFactory.getLogger(PagePropertiesImpl.class);

	private final Map<String, String> additionalProperties;
	private String contentId;

	public PagePropertiesImpl() {

		// Starts empty, so toString yields "" until a content id is set.
		contentId="";
		additionalProperties = new HashMap<String, String>(0, 1.0f);
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();

		// With no content id, the result is "" even when properties exist, and the state handler
		// then writes only the page id.
		if (null != contentId && !"".equals(contentId)) {

			sb.append(contentId);

			if (!additionalProperties.isEmpty()) {

				sb.append("/");

				// HashMap iteration order is unspecified, so with several entries the key order in
				// the string can vary.
				for (final String key : additionalProperties.keySet()) {

					sb.append(key);
					sb.append("=");
					sb.append(additionalProperties.get(key));
					sb.append(";");
				}

				// Drops the trailing separator, e.g. contentId "42" with {tab=info} becomes
				// "42/tab=info".
				sb.deleteCharAt(sb.lastIndexOf(";"));
			}
		}

		return sb.toString();
	}

	@Override
	public Map<String, String> getAdditionalPropertiesMap(){

		// Returns the live map, so callers' puts change this object directly.
		return additionalProperties;
	}

	@Override
	public void setContentId(final String contentId) {

		if (logger.isDebugEnabled()) {
			logger.debug("contentId set to '"+contentId+"'.");
		}

		this.contentId = contentId;
	}

	@Override
	public String getContentId(){

		return contentId;
	}
}
