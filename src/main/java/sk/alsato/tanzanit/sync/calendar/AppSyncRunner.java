/*
 * Runs the calendar sync steps and then the route sync steps in a fixed order, all against one
 * shared SyncTask. Before each step, isSyncEnabled checks again that the task state and the step
 * status are both 1. So once either value leaves 1 during a run, no later step starts. The three
 * entry methods end the same way: stepStatus is set to 2 only if the task is still enabled after
 * their last step.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class AppSyncRunner {
    public SyncTask context;

    /**
     * Returns false when no context is set, so a runner without a task runs nothing and changes
     * nothing.
     */
    public boolean isSyncEnabled() {
        return ((context != null) && (context.state == 1) && (context.stepStatus == 1));
    }

    /**
     * Each step is given this runner, and it can reach the shared context through it. Because the
     * check is repeated before every step, a state change made by one step decides whether the
     * next one runs.
     */
    public void runAllSyncs() throws Exception {
        if (isSyncEnabled()) {
            new IntervalSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new HolidaySync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new NameDaySync(this).syncAll();
        }


        if (isSyncEnabled()) {
            new CalendarSync(this).syncAll();
        }

        if (isSyncEnabled()) {
            new EventSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new EventRegisterSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new EventPersonSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new EventUserSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new EventTypeSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new EventCallSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new UserSync(this).syncAll();
        }

        //routes
        if (isSyncEnabled()) {
            new RouteSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new RouteRegisterSync(this).syncAll();
        }
        if (isSyncEnabled()) {
            new RoutePersonSync(this).syncAll();
        }
        // This line is reached with stepStatus still 1 only when the task stayed enabled after the
        // route person step, and it then marks the step done.
        if (isSyncEnabled()) {
            context.stepStatus = 2;
        }
    }

    /**
     * Uploads pending events, users and routes, passing state to each.
     */
    public void uploadPending(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        if (isSyncEnabled()) {
            new EventSync(this).syncPendingEvents(state);
        }
        if (isSyncEnabled()) {
            new UserSync(this).uploadPendingUsers(state);
        }
        //routes
        if (isSyncEnabled()) {
            new RouteSync(this).uploadPendingRoutes(state);
        }
        if (isSyncEnabled()) {
            context.stepStatus = 2;
        }
    }

    /**
     * Pushes only the pending events of the given type, with no user or route upload. It ends with
     * the same enabled check before setting 2.
     */
    public void uploadPendingOnly(int type) throws IOException, ParserConfigurationException, JSONException, SAXException {
        if (isSyncEnabled()) {
            new EventSync(this).syncPendingEventsOfType(type);
        }
        if (isSyncEnabled()) {
            context.stepStatus = 2;
        }
    }
}
