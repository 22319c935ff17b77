package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.to.generic.CATSchedulerTO;

/**
 * Manages the schedules described by CATSchedulerTOs.
 */
public interface ScheduleService {
	
	/**
	 * This method will release all locks that were made from this particular node.
	 */
	public void releaseAllLocks();
	
	/**
	 * This method will start the schedule trigger for every configured schedule.<br>
	 */
	public void startAllSchedules();
	
	/**
	 * Will start a schedule (JobDetail and trigger).<br>
	 * 
	 * @param catSchedulerEntry is the actual CatSchedulerTO we want to start.
	 * @throws NotFoundException 
	 */
	public void startSchedule(CATSchedulerTO catSchedulerEntry ) throws NotFoundException;
	
	/**
	 * Will return the time in ms of the next possible firetime of this particular job trigger.
	 * @param catSchedulerTO is the job we want to know the next firetime of.
	 * @param sleptTimeInMs - the number of ms to exclude from the return.
	 * @return the ms until the next firetime.
	 */
	public long getNextFiretime(CATSchedulerTO catSchedulerTO, long sleptTimeInMs);

}
