package de.ralbevia.connections.adminui.background;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Background process 4; its behaviour comes from CopyCommunitiesBackgroundProcess.
 */
@Service("copyToCloud")
@Scope("singleton")
public class CopyToCloudBackgroundProcess extends CopyCommunitiesBackgroundProcess {

	public CopyToCloudBackgroundProcess() {
		super((byte) 4);
	}
}
