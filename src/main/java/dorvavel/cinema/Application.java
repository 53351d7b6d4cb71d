/*
 * Keeps the running Application in a static field set in onCreate. Code without a Context of its
 * own can then reach resources and system services through it, and can finish all of the app's
 * tasks at once.
 */
package dorvavel.cinema;

/**
 * The app's Application: a static handle for the classes that have no Context of their own.
 */
public class Application extends android.app.Application {

	private static Application instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// The system runs Application.onCreate before any activity, service or receiver, and
		// getInstance returns null until this line has run.
		instance = this;
	}

	public static Application getInstance() {
		return instance;
	}

	/**
	 * Closes every task of the app. The process itself is left to the system.
	 */
	public void closeApplication() {
		android.app.ActivityManager manager = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (android.app.ActivityManager.AppTask task : manager.getAppTasks()) {
			// Each of the app's tasks is finished and removed from the recents list.
			task.finishAndRemoveTask();
		}
	}
}
