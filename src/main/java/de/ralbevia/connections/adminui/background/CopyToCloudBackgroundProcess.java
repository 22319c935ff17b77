/*
 * Registers a singleton Spring service named "copyToCloud" that overrides nothing, so it differs
 * from its superclass only in the process type it passes up.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Background process 4; its behaviour comes from CopyCommunitiesBackgroundProcess.
 */
@Service("copyToCloud")
@Scope("singleton")
public class CopyToCloudBackgroundProcess extends CopyCommunitiesBackgroundProcess {

	public CopyToCloudBackgroundProcess() {
		super(BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD);
	}
}
