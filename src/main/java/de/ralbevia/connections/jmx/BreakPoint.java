/*
 * A switchable pause point: when enabled, stop() blocks the calling thread, polling once per
 * second, until another thread calls cont(). When disabled, both return at once. A lazily created
 * shared instance holds the volatile stopped flag.
 */
package de.ralbevia.connections.jmx;

public class BreakPoint {
    private static BreakPoint instance;
	
	private static synchronized BreakPoint getInstance() {
		if (instance == null) {
			instance = new BreakPoint();
		}
		return instance;
	}
	
	private volatile boolean stopped = false;
	private static boolean breakpointsEnabled = false;
	
	public static void stop() {
		if (!breakpointsEnabled) return;
		
		System.out.println("BreakPoint: STOP ");
		// Stack-trace element 1 is the method that called stop(), so the log names where execution
		// paused.
		System.out.println("----------------------------------- " + new Exception().getStackTrace()[1]);
		BreakPoint bp = getInstance();
		// A second stop() while already paused only prints a warning and returns, rather than also
		// blocking.
		if (bp.isStopped()) {
			System.out.println("BREAKPOINT IS ALREADY STOPPED!");
		}
		else {
			synchronized (bp) {
				bp.setStopped(true);
				// wait until cont() releases the breakpoint
				while (bp.isStopped()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
	}
	
	public static void setBreakpointsEnabled(boolean enableBreakpoints) {
		breakpointsEnabled = enableBreakpoints;
	}
	
	public static void cont() {
		if (!breakpointsEnabled) return;
		
		getInstance().setStopped(false);
	}

	private boolean isStopped() {
		return stopped;
	}

	private void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public static boolean isBreakpointsEnabled() {
		return breakpointsEnabled;
	}
	
	
}
