/*
 * Runs a batch job to completion in the calling thread and tracks its state and progress in a
 * database through BackgroundDAO. startProcess refuses to start while the stored state is running
 * or stopping, stores the running state, then calls run. run calls initProcess once and then
 * checkBatch repeatedly, saving each new percentage and waiting between batches. The loop ends at
 * 100 percent, after an error, or once the stored state is no longer running, which is how
 * stopProcess cancels it. startLock serializes the start check, stopProcess and the final state
 * write.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BackgroundProcess {
    private final byte processId;
	protected static Log log = LogFactory.getLog(BackgroundProcess.class);
	/**
	 * Details passed to the current start; a refused start reports the details of the earlier
	 * start in its exception message.
	 */
	protected HashMap<String, List<String>> details;	
	/**
	 * Progress to resume from: set by startProcess, then updated after each batch.
	 */
	private byte startPercentage;
	private final Object startLock = new Object();
	@Autowired
	protected BackgroundDAO backgroundDAO;
	
	public BackgroundProcess(byte processId) {
		this.processId = processId;
	}
	
	public void startProcess(byte percentage, HashMap<String, List<String>> details) throws Exception {
		if (backgroundDAO == null) {
			log.trace("NULL!");
		}
		synchronized (startLock) {
		// The state check and the write of the running state share one lock, so two starts on this
		// object cannot both pass the check.
		byte dbProcess = backgroundDAO.getProcessState(getProcessId());
		if ((dbProcess == BackgroundProcessTO.STATE_IS_RUNNING) || (dbProcess == BackgroundProcessTO.STATE_IS_STOPPING)) {
			throw new Exception("There is a broken profiles checking process running in another thread. " +
					"It is completed to "+ percentage +" percent. Parameters: "+ this.details);
		} else {
            try {
			    backgroundDAO.saveProcessState(getProcessId(), BackgroundProcessTO.STATE_IS_RUNNING, "");
            } catch (Exception e) {
                log.error("Could not start process " + getProcessId() + ",1,''", e);
                throw e;
            }
			
			log.info("Start background check for broken Profiles: " +
					"percentage:" + percentage + ", details: " + details);
			
			this.details = details;
			this.startPercentage = percentage;
		}
		}
		// Called outside startLock, so stopProcess can take the lock while the loop runs.
		run();
	}
	
	private void run() {
		// Holding this object's monitor is required for the wait calls below.
		synchronized(this) {
			byte processState = BackgroundProcessTO.STATE_IS_RUNNING;
			String errorMessage = "";

			try {
				initProcess(startPercentage);
			} catch (Exception e) {
				errorMessage += e.getMessage();
				log.error(errorMessage, e);
				processState = BackgroundProcessTO.STATE_IS_STOPPING;
			}
			
			//the process continues as long as its state is 1
			while (processState == BackgroundProcessTO.STATE_IS_RUNNING) {
				try {
					byte percentage = startPercentage;
					try {
						// A failing batch is retried once; only a second failure stops the
						// process.
						percentage = checkBatch();
					} catch (Exception e) {
						try {							
							percentage = checkBatch();							
						} catch (Exception e2) {
							log.error(e2.getMessage(), e2);
							errorMessage += "Exception while executing batch: " + e2.getMessage();
							processState = BackgroundProcessTO.STATE_IS_STOPPING; 
						}
					}
					// A negative result stops the process, for example -1 from checkBatch.
					if (percentage < 0) {
						errorMessage += "The returned progress percentage of " + percentage + "% is invalid. " +
								"The process will be stopped.";
						log.error(errorMessage);
						processState = BackgroundProcessTO.STATE_IS_STOPPING;
					} else {
						// Writes only when progress changed since the last batch, so 40 followed
						// by 40 causes no database write.
						if (percentage != startPercentage) {							
							backgroundDAO.saveProcessPercentage(getProcessId(), percentage);
						}
					}
					
					//reaching 100 percent completes the process
					if ((processState == BackgroundProcessTO.STATE_IS_RUNNING) && (percentage >= 100)) {
						// At 100 or more the state becomes done, which ends the loop without
						// waiting.
						processState = BackgroundProcessTO.STATE_DONE;
					}
					
					//check current state of this process marked in the database, so when the user 
					//sets the state to "cancelled", the process imidiately knows, that he has to stop
					byte dbProcessState = backgroundDAO.getProcessState(getProcessId());
				    // wait releases the monitor while sleeping; a sleep time of zero or less falls
				    // back to 50 milliseconds.
				    if (processState == BackgroundProcessTO.STATE_IS_RUNNING) {
						if (dbProcessState == BackgroundProcessTO.STATE_IS_RUNNING) {
							try {
							    log.trace("sleep " + getSleepTime());
								if (getSleepTime() > 0) {
									wait(getSleepTime());
								} else {
									wait(50);
								}
							} catch (InterruptedException e) {
								log.error(e.getMessage(), e);
								processState = BackgroundProcessTO.STATE_IS_STOPPING;
								errorMessage += "Background process was interrupted while waiting " +
										"until the next batch is performed.";
							}
						} else {
							// Any other stored state, such as stopping written by stopProcess,
							// ends the loop after this batch.
							processState = BackgroundProcessTO.STATE_IS_STOPPING;
						}
					}					
					//the last percentage is saved to start from, after stopping and restarting
					startPercentage = percentage;
				} catch (Exception e) {
					log.error("Unexpected error: " + e.getMessage(), e);
					errorMessage += "Unexpected error: " + e.getMessage();
		            processState = BackgroundProcessTO.STATE_IS_STOPPING;
				}
			}
			
			//map the final loop state to the state stored in the database
			switch (processState) {
			    case BackgroundProcessTO.STATE_IS_RUNNING:
			        processState = BackgroundProcessTO.STATE_DONE;
			    break;
			    case BackgroundProcessTO.STATE_IS_STOPPING:
			        processState = BackgroundProcessTO.STATE_WAS_STOPPED;
			    break;
			}
			log.info("Thread was stopped. Background process state is " + processState);
			try {
                // Under startLock, so stopProcess cannot write state 2 over the final state.
                synchronized (startLock) {
                    backgroundDAO.saveProcessState(getProcessId(), processState, errorMessage);
                }
                // If the state write throws, the done date is not saved and destroyProcess is not
                // called.
                backgroundDAO.saveProcessDoneDate(getProcessId(), new Timestamp(new Date().getTime()));
                destroyProcess();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
		}
	}

    protected abstract void destroyProcess();

    protected abstract long getSleepTime();
	
	protected abstract byte checkBatch() throws Exception;
	
	protected abstract void initProcess(byte startPercentage) throws Exception;

	/**
	 * Writes state 2 only while the process is running. The running loop notices it at its next state check.
	 */
	public void stopProcess() throws Exception {
		synchronized (startLock) {
			// Only a running process is switched to stopping, so a finished or already stopping
			// process keeps its stored state.
			if (backgroundDAO.getProcessState(getProcessId()) == BackgroundProcessTO.STATE_IS_RUNNING) {
				backgroundDAO.saveProcessState(getProcessId(), BackgroundProcessTO.STATE_IS_STOPPING, null);
			}
		}
	}
	
	public abstract HashMap<String, List<String>> getProcessDefinitionProperties();

    public byte getProcessId() {
        return processId;
    }
}
