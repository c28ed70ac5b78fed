/*
 * Runs multi-step synchronisation jobs as a loop over numbered step codes, where each step is
 * delegated to a runner object that is handed this task so it can report back through
 * updateProgress, notify and notifyError. The public start methods pass an action name to the
 * inherited start, and doWork routes that name to doStartSync, doSendOrders, doSaveOrdersAlone or
 * doStartStocks. Each of these builds an ordered list of step codes and then loops over it. For
 * each step it marks the step running, persists and broadcasts that status, runs the step, and
 * moves on once stepStatus reads 2; it ends on stepStatus 4 or when stop() sets state 3. Before
 * being stored or reported, 2xx codes are folded by mapSyncCode onto a 1xx code or 3, so a 2xx
 * step and its counterpart share one code.
 */
package sk.alsato.tanzanit.sync;

import android.util.Log;

import d.a.a.b.AsyncRunner;
import d.a.a.b.CallResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.AppSyncDao;
import sk.alsato.tanzanit.dao.SyncTypeDao;
import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model7.LabelList;
import sk.alsato.tanzanit.model3.Receipt;
import sk.alsato.tanzanit.model3.ReceiptList;
import sk.alsato.tanzanit.model6.Shipment;
import sk.alsato.tanzanit.model6.ShipmentItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sync.calendar.AppSyncRunner;
import sk.alsato.tanzanit.sync.batch.BatchRunner;
import sk.alsato.tanzanit.sync5.CatalogSyncRunner;
import sk.alsato.tanzanit.sync.entity.tara.TaraSyncRunner;
import sk.alsato.tanzanit.sync.pipeline.group.GroupSyncRunner;
import sk.alsato.tanzanit.sync.entity.codelist.CodeSyncRunner;
import sk.alsato.tanzanit.sync.pipeline.order.OrderSyncRunner;
import sk.alsato.tanzanit.j.f.sync.OrderListSyncRunner;
import sk.alsato.tanzanit.sync3.PendingSyncRunner;
import sk.alsato.tanzanit.sync.sale.SaleSyncRunner;
import sk.alsato.tanzanit.sync.param.SyncQueueRunner;
import sk.alsato.tanzanit.sync4.RegistrationSyncRunner;
import sk.alsato.tanzanit.sync.pipeline.product.ProductSyncRunner;
import sk.alsato.tanzanit.sync.enquiry.SyncPipeline;
import sk.alsato.tanzanit.sync.trigger.TriggerSyncRunner;
import sk.alsato.tanzanit.sync.user.UserSyncRunner;
import sk.alsato.tanzanit.sync.campaign.UserListSyncRunner;
import sk.alsato.tanzanit.util.IdGenerator;

/**
 * Every run keeps its progress in the fields below, so each do* method checks state first; when
 * state is already 1 it skips the run and only returns a CallResult with code 2.
 */
public class SyncTask extends AsyncRunner {

    /**
     * Each flag gates one 3xx step, and only doStartSync checks them: registers 304, orders 309,
     * calendar 305, calls 306, plans 307, surveys 308, products 310, saleLines 311, contacts 314,
     * samples 312, targets 313, promos 315, profiles 316, groups 318. A false flag makes the loop
     * pass that step over. Codes with no flag, such as 1, 2, 101 or 301 to 303, always run when
     * they are in the list.
     */
    public boolean saleLinesEnabled;
    public boolean productsEnabled;
    public boolean callsEnabled;
    public boolean plansEnabled;
    public boolean ordersEnabled;
    public boolean calendarEnabled;
    public boolean contactsEnabled;
    public boolean surveysEnabled;
    public boolean samplesEnabled;
    public boolean targetsEnabled;
    public boolean registersEnabled;
    public boolean groupsEnabled;
    public boolean promosEnabled;
    public boolean profilesEnabled;

    /**
     * Run state: 1 while a loop is running, 2 finished, 3 stop requested by stop(), 4 failed. It
     * starts at 0, and notify copies it into any message whose own state is 0.
     */
    public int state;
    /**
     * Raw code of the step being run, 2xx codes included, and 0 before the first step; it is
     * mapped only when saved or reported.
     */
    public int currentStep;
    /**
     * The loop sets this to 1 before running a step and waits for 2 to advance. A value of 4, set
     * by notifyError or by a caught exception, ends the run as failed.
     */
    public int stepStatus;
    /**
     * Replaced with an empty list at the start of the order and stock runs, but not by
     * doStartSync.
     */
    public LabelList dataSet = new LabelList();

    /**
     * Ordered step codes for the current run, each held in a Receipt's number field.
     */
    private ReceiptList steps;
    /**
     * Index into steps of the step last taken; it is -1 before the first, so ++stepIndex yields 0.
     */
    private int stepIndex;

    /**
     * Receiver of every message; when it is null, messages are dropped.
     */
    private MessageListener listener;
    /**
     * lastCode, lastName and lastCount hold updateProgress's previous call so it can turn a
     * running count into an increment. doStartSync clears them.
     */
    private int lastCode;
    private String lastName;
    private int lastCount;
    /**
     * Set when doStartSync begins; syncAll uses it as the start date of the event it records.
     */
    private Date syncStart;

    public static interface MessageListener {
        void onMessage(SyncMessage message);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Sets all fourteen step flags to the same value. With false, doStartSync passes over every
     * flagged 3xx step and runs only the unflagged codes in its list.
     */
    public void setAllFlags(boolean flagStatus) {
        saleLinesEnabled = flagStatus;
        calendarEnabled = flagStatus;
        ordersEnabled = flagStatus;
        plansEnabled = flagStatus;
        productsEnabled = flagStatus;
        registersEnabled = flagStatus;
        callsEnabled = flagStatus;
        surveysEnabled = flagStatus;
        contactsEnabled = flagStatus;
        samplesEnabled = flagStatus;
        targetsEnabled = flagStatus;
        promosEnabled = flagStatus;
        profilesEnabled = flagStatus;
        groupsEnabled = flagStatus;
    }

    // Maps the 2xx step codes to the step code they are reported under.
    private int mapSyncCode(int code) {
        // Codes with no case come back unchanged, e.g. 101 stays 101 and 301 stays 301, while 203
        // becomes 101 and 209 becomes 3.
        switch (code) {
            case 201:
                code = 105;
                break;
            case 202:
                code = 104;
                break;
            case 203:
                code = 101;
                break;
            case 204:
                code = 102;
                break;
            case 205:
                code = 103;
                break;
            case 207:
                code = 107;
                break;
            case 208:
                code = 108;
                break;
            case 209:
                code = 3;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Persists a step's status through SyncTypeDao under its mapped code, e.g. saveState(204, 1)
     * writes status 1 for code 102. Code 0, as at the start of a run with an empty step list,
     * writes nothing.
     */
    private void saveState(int code, int status) {
        if (code > 0) {
            code = mapSyncCode(code);
            SyncTypeDao dao = new SyncTypeDao();
            dao.updateState(code, status);
        }
    }

    /**
     * Sends a message that carries only a result code, a string resource id in this file. notify
     * adds the state, and also the step and status if state is still 1.
     */
    private void notifyCode(int code) {
        SyncMessage message = new SyncMessage();
        message.code = code;
        notify(message);
    }

    /**
     * While state is 1, notify maps the step code, e.g. 205 is reported as 103. In the stop
     * branches state is already 3, so the raw code goes out with status 3.
     */
    private void notifyProgress(int step, int status, String message) {
        SyncMessage data = new SyncMessage();
        data.state = state;
        data.step = step;
        data.status = status;
        data.text = message;
        notify(data);
    }


    /**
     * Records how many items of a label have been synced, under the mapped currentStep rather than
     * under code; code only decides whether counts are added up. label must not be null, since
     * equalsIgnoreCase is always called on it. Nothing happens when code is 0 or negative.
     */
    public void updateProgress(int code, String label, int number, int status) {
        if (code > 0) {
            int mappedCode = mapSyncCode(currentStep);
            AppSyncDao dao = new AppSyncDao();
            // A new code or label starts a new count series, so all of number counts as new.
            if (code != lastCode || !label.equals(lastName)) {
                lastCount = 0;
            }

            int total;
            // When code differs from the mapped step, the stored count is added to. Example: 50
            // stored, a previous call of 10 and now 15 for the same code and label gives total =
            // 50 + (15 - 10) = 55. With no stored record, total is number.
            if (mappedCode != code) {
                ShipmentItem filter = new ShipmentItem();
                filter.unitCount = mappedCode;
                filter.code = label;
                Shipment detail = dao.findOne(filter);
                if (detail != null) {
                    total = detail.packageCount + (number - lastCount);
                } else {
                    total = number;
                }
            } else {
                // When code equals the mapped step, number is taken as the full count and saved as
                // is.
                total = number;
            }

            // Remembered only after total is computed, since the increment above needs the
            // previous number.
            lastCode = code;
            lastName = label;
            lastCount = number;
            dao.saveSync(mappedCode, label, total, status);
            // When the creg_StockProduct label completes with status 2, the current time is also
            // stamped in AppPrefs as the last stock sync.
            if (label.equalsIgnoreCase("creg_StockProduct") && status == 2) {
                AppPrefs.setSyncStock(new Date());
            }
        }
    }

    /**
     * Sets stepStatus to 4, which the run loop treats as failure once control returns to it. It
     * then fills state, step and status where the message left them 0 and passes the message on.
     * Unlike notify, it does not map the step code, so a failed 2xx step is reported under its own
     * code. A null errorMessage is logged as the text null.
     */
    public void notifyError(SyncMessage data) {
        if (data == null) {
            data = new SyncMessage();
        }
        stepStatus = 4;
        if (data.state == 0) {
            data.state = state;
        }
        if (data.step == 0) {
            data.step = currentStep;
        }
        if (data.status == 0) {
            data.status = 4;
        }
        if (listener != null) {
            listener.onMessage(data);
        }

        Log.e("TANZANIT", String.valueOf(data.errorMessage));
    }

    /**
     * Copies the task's state into messages that have 0. Step and status are filled, and the step
     * mapped, only while state is 1. The final messages from notifyCode are sent after state has
     * left 1, so they carry neither.
     */
    public void notify(SyncMessage data) {
        if (data == null) {
            data = new SyncMessage();
        }
        if (data.state == 0) {
            data.state = state;
        }
        if (state == 1) {
            if (data.step == 0) {
                data.step = currentStep;
            }
            data.step = mapSyncCode(data.step);
            if (data.status == 0) {
                data.status = stepStatus;
            }
        }

        if (listener != null) {
            listener.onMessage(data);
        }
    }

    // Inserts the 2xx steps before the first step whose code is above 200.
    private void prepareSteps() {
        SyncTypeDao dao = new SyncTypeDao();
        // The step order comes from the step types returned by SyncTypeDao.
        steps = dao.query(null);

        // Only the first code above 200 matters: the eight 2xx codes are inserted in front of it
        // and the loop stops. E.g. [1, 2, 101, 301, 302] becomes [1, 2, 101, 201, 202, 203, 204,
        // 205, 207, 208, 209, 301, 302]. With no code above 200, nothing is added.
        for (int i = 0; i < steps.size(); i++) {
            Receipt item = steps.get(i);
            if (item.number <= 200) {
                continue;
            }

            int[] items = new int[]{
                    201, 202,
                    203, 204,
                    205,
                    207, 208,
                    209};

            int index = i;
            for (int code : items) {
                item = new Receipt();
                item.number = code;
                // index++ keeps the inserted codes in array order ahead of the original item.
                steps.add(index++, item);
            }
            break;
        }
    }

    /**
     * Runs one full-sync step by code and hands this task to the runner. A 2xx code calls the same
     * runner as its mapped counterpart, but with argument 1 instead of 0; e.g. 203 calls
     * syncByState(1) where 101 calls syncByState(0), and 209 pairs with 3 the same way. 3xx codes
     * call a runner's runAll, syncAll or run method, and 401 calls syncAll. Exceptions propagate
     * to doStartSync, which marks the step failed.
     */
    private void runSyncStep(int currentStep) throws Exception {
        switch (currentStep) {
            case 4: {
                UserSyncRunner runner = new UserSyncRunner();
                runner.context = this;
                runner.runAppSync();
                break;
            }
            case 1: {
                SyncManager manager = new SyncManager();
                manager.syncClient = this;
                manager.runSync();
                break;
            }
            case 2: {
                UserSyncRunner runner = new UserSyncRunner();
                runner.context = this;
                runner.runUserSync(0);
                break;
            }
            case 3: {
                RegistrationSyncRunner runner = new RegistrationSyncRunner();
                runner.session = this;
                runner.syncPartial(0);
                break;
            }
            case 101: {
                OrderSyncRunner runner = new OrderSyncRunner();
                runner.session = this;
                runner.syncByState(0);
                break;
            }
            case 102: {
                SyncPipeline runner = new SyncPipeline();
                runner.context = this;
                runner.runFrom(0);
                break;
            }
            case 103: {
                BatchRunner runner = new BatchRunner();
                runner.session = this;
                runner.runUserSync(0);
                break;
            }
            case 107: {
                SyncQueueRunner runner = new SyncQueueRunner();
                runner.session = this;
                runner.syncItem(0);
                break;
            }
            case 104: {
                OrderListSyncRunner runner = new OrderListSyncRunner();
                runner.session = this;
                runner.runPending(0);
                break;
            }
            case 105: {
                AppSyncRunner runner = new AppSyncRunner();
                runner.context = this;
                runner.uploadPending(0);
                break;
            }
            case 108: {
                PendingSyncRunner runner = new PendingSyncRunner();
                runner.session = this;
                runner.syncPending(0);
                break;
            }
            case 201: {
                AppSyncRunner runner = new AppSyncRunner();
                runner.context = this;
                runner.uploadPending(1);
                break;
            }
            case 202: {
                OrderListSyncRunner runner = new OrderListSyncRunner();
                runner.session = this;
                runner.runPending(1);
                break;
            }
            case 203: {
                OrderSyncRunner runner = new OrderSyncRunner();
                runner.session = this;
                runner.syncByState(1);
                break;
            }
            case 204: {
                SyncPipeline runner = new SyncPipeline();
                runner.context = this;
                runner.runFrom(1);
                break;
            }
            case 205: {
                BatchRunner runner = new BatchRunner();
                runner.session = this;
                runner.runUserSync(1);
                break;
            }
            case 207: {
                SyncQueueRunner runner = new SyncQueueRunner();
                runner.session = this;
                runner.syncItem(1);
                break;
            }
            case 208: {
                PendingSyncRunner runner = new PendingSyncRunner();
                runner.session = this;
                runner.syncPending(1);
                break;
            }
            case 209: {
                RegistrationSyncRunner runner = new RegistrationSyncRunner();
                runner.session = this;
                runner.syncPartial(1);
                break;
            }
            case 301: {
                UserListSyncRunner runner = new UserListSyncRunner();
                runner.session = this;
                runner.runAll();
                break;
            }
            case 302: {
                UserSyncRunner runner = new UserSyncRunner();
                runner.context = this;
                runner.runAll();
                break;
            }
            case 303: {
                CodeSyncRunner runner = new CodeSyncRunner();
                runner.session = this;
                runner.run();
                break;
            }
            case 304: {
                RegistrationSyncRunner runner = new RegistrationSyncRunner();
                runner.session = this;
                runner.syncAll();
                break;
            }
            case 305: {
                AppSyncRunner runner = new AppSyncRunner();
                runner.context = this;
                runner.runAllSyncs();
                break;
            }
            case 306: {
                OrderListSyncRunner runner = new OrderListSyncRunner();
                runner.session = this;
                runner.runAll();
                break;
            }
            case 307: {
                SaleSyncRunner runner = new SaleSyncRunner();
                runner.sync = this;
                runner.runAll();
                break;
            }
            case 308: {
                SyncPipeline runner = new SyncPipeline();
                runner.context = this;
                runner.runAll();
                break;
            }
            case 309: {
                OrderSyncRunner runner = new OrderSyncRunner();
                runner.session = this;
                runner.syncAll();
                break;
            }
            case 310: {
                ProductSyncRunner runner = new ProductSyncRunner();
                runner.session = this;
                runner.syncAll();
                break;
            }
            case 311: {
                CatalogSyncRunner runner = new CatalogSyncRunner();
                runner.sync = this;
                runner.runAll();
                // Only this step sets stepStatus to 2 itself after its runner returns, which lets
                // the loop advance past it.
                stepStatus = 2;
                break;
            }
            case 314: {
                TaraSyncRunner runner = new TaraSyncRunner();
                runner.session = this;
                runner.run();
                break;
            }
            case 312: {
                BatchRunner runner = new BatchRunner();
                runner.session = this;
                runner.runAll();
                break;
            }
            case 315: {
                SyncQueueRunner runner = new SyncQueueRunner();
                runner.session = this;
                runner.syncAll();
                break;
            }
            case 313: {
                TriggerSyncRunner runner = new TriggerSyncRunner();
                runner.context = this;
                runner.runAll();
                break;
            }
            case 316: {
                PendingSyncRunner runner = new PendingSyncRunner();
                runner.session = this;
                runner.syncAll();
                break;
            }
            case 318: {
                GroupSyncRunner runner = new GroupSyncRunner();
                runner.context = this;
                runner.runAll();
                break;
            }
            case 401: {
                syncAll();
                break;
            }
            // An unknown code, such as 206 or 317, is reported as error type 5 with the code in
            // the text. notifyError sets stepStatus to 4, so the run ends as failed.
            default: {
                SyncMessage data = new SyncMessage();
                data.type = 5;
                data.text = String.format(AppPrefs.getStringRes(R.string.SyncError5), currentStep);
                notifyError(data);
                break;
            }
        }
    }

    /**
     * Stock run steps: 304 calls syncMinimal and 310 calls syncProducts, where runSyncStep calls
     * syncAll for the same codes. Any other code fails the run as in runSyncStep.
     */
    private void runStockStep(int currentStep) throws Exception {
        switch (currentStep) {
            case 304: {
                RegistrationSyncRunner runner = new RegistrationSyncRunner();
                runner.session = this;
                runner.syncMinimal();
                break;
            }
            case 310: {
                ProductSyncRunner runner = new ProductSyncRunner();
                runner.session = this;
                runner.syncProducts();
                break;
            }
            default: {
                SyncMessage data = new SyncMessage();
                data.type = 5;
                data.text = String.format(AppPrefs.getStringRes(R.string.SyncError5), currentStep);
                notifyError(data);
                break;
            }
        }
    }

    /**
     * Steps 1 and 2 match runSyncStep, while 101 passes the given order list to syncByIds.
     */
    private void runSendStep(int currentStep, ArrayList<String> orders) throws IOException, ParserConfigurationException, JSONException, SAXException {
        switch (currentStep) {
            case 1: {
                SyncManager manager = new SyncManager();
                manager.syncClient = this;
                manager.runSync();
                break;
            }
            case 2: {
                UserSyncRunner runner = new UserSyncRunner();
                runner.context = this;
                runner.runUserSync(0);
                break;
            }
            case 101: {
                OrderSyncRunner runner = new OrderSyncRunner();
                runner.session = this;
                runner.syncByIds(orders);
                break;
            }
            default: {
                SyncMessage data = new SyncMessage();
                data.type = 5;
                data.text = String.format(AppPrefs.getStringRes(R.string.SyncError5), currentStep);
                notifyError(data);
                break;
            }
        }
    }

    /**
     * Same as runSendStep, except that step 101 passes the list to syncByKeys instead of
     * syncByIds.
     */
    private void runSaveOrdersStep(int currentStep, ArrayList<String> orders) throws IOException, ParserConfigurationException, JSONException, SAXException {
        switch (currentStep) {
            case 1: {
                SyncManager manager = new SyncManager();
                manager.syncClient = this;
                manager.runSync();
                break;
            }
            case 2: {
                UserSyncRunner runner = new UserSyncRunner();
                runner.context = this;
                runner.runUserSync(0);
                break;
            }
            case 101: {
                OrderSyncRunner runner = new OrderSyncRunner();
                runner.session = this;
                runner.syncByKeys(orders);
                break;
            }
            default: {
                SyncMessage data = new SyncMessage();
                data.type = 5;
                data.text = String.format(AppPrefs.getStringRes(R.string.SyncError5), currentStep);
                notifyError(data);
                break;
            }
        }
    }

    /**
     * Records the sync as a calendar event of type 3 and category 1, running from syncStart to
     * now, then passes that type to AppSyncRunner.uploadPendingOnly. syncStart is set only by
     * doStartSync, so when this runs outside it the event date may be null or left from an earlier
     * run.
     */
    public void syncAll() throws IOException, ParserConfigurationException, JSONException, SAXException {
        CalendarEvent event = new CalendarEvent();
        // The id comes from IdGenerator for the event's own table, and insertInTransaction stores
        // the event before the upload runs.
        event.id = IdGenerator.nextId(event.getTableName());
        event.length = 1000;
        event.name = AppPrefs.getStringRes(R.string.Sync);
        event.note = String.format("Android - verzia: %s", AppPrefs.versionName);
        event.date = syncStart;
        event.timeTo = new Date();
        event.ownerId = AppPrefs.userId;
        event.type = 3;
        event.category = 1;
        event.insertInTransaction();

        AppSyncRunner runner = new AppSyncRunner();
        runner.context = this;
        runner.uploadPendingOnly(event.type);
    }

    /**
     * Runs the full sync: prepareSteps builds the step list, then the loop below drives it. Unlike
     * the order and stock runs, it reports the outcome only through listener messages and never
     * sets result.status. The returned code is 2 whether or not a run happened.
     */
    public CallResult doStartSync() {
        CallResult result = new CallResult();
        lastCode = 0;
        lastName = "";
        lastCount = 0;
        // A second call while a run is in progress returns at once without touching the steps.
        if (state != 1) {
            syncStart = new Date();
            stepIndex = -1;

            state = 1;
            currentStep = 0;

            prepareSteps();

            int code;
            int prev = 0;
            // Each pass either starts the next step, closes the run or records a failure. It
            // advances only when currentStep is 0 on the first pass or stepStatus is 2. It ends on
            // 4 or when stop() sets state 3; if stepStatus is still 1 after a step returns and no
            // stop comes, the loop passes again without change.
            while (true) {
                if (state == 1) {
                    if (currentStep == 0 || stepStatus == 2) {
                        if (stepIndex < steps.size() - 1) {
                            // Before the next step is taken, the finished step, for which prev
                            // equals currentStep, has its final status saved and reported. On the
                            // first pass stepIndex is -1, so nothing is written.
                            if (stepIndex >= 0 && prev == currentStep) {
                                saveState(currentStep, stepStatus);
                                notifyProgress(currentStep, stepStatus, null);
                            }
                            currentStep = steps.get(++stepIndex).number;
                            // A disabled flagged step is passed over without being run, saved or
                            // reported. The next pass takes the following code with stepStatus
                            // unchanged.
                            if (currentStep == 304 && !registersEnabled
                                    || currentStep == 309 && !ordersEnabled
                                    || currentStep == 305 && !calendarEnabled
                                    || currentStep == 306 && !callsEnabled
                                    || currentStep == 307 && !plansEnabled
                                    || currentStep == 308 && !surveysEnabled
                                    || currentStep == 310 && !productsEnabled
                                    || currentStep == 311 && !saleLinesEnabled
                                    || currentStep == 314 && !contactsEnabled
                                    || currentStep == 312 && !samplesEnabled
                                    || currentStep == 313 && !targetsEnabled
                                    || currentStep == 315 && !promosEnabled
                                    || currentStep == 316 && !profilesEnabled
                                    || currentStep == 318 && !groupsEnabled) {
                                continue;
                            }
                            code = currentStep;
                            // Status 1 is saved and broadcast before the runner is called, so
                            // listeners see the step start even if it then throws.
                            stepStatus = 1;
                            saveState(code, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            try {
                                runSyncStep(currentStep);
                            } catch (Exception ex) {
                                Log.e("TANZANIT", String.valueOf(ex.getMessage()));
                                stepStatus = 4;
                            }
                            prev = code;
                        } else {
                            // Past the last step, the last step's final status is saved and
                            // reported if that step ran, and state 2 ends the run as finished.
                            // With an empty list this happens on the first pass and reports step 0
                            // without writing to SyncTypeDao.
                            if (state == 1) {
                                if (prev == currentStep) {
                                    code = currentStep;
                                    saveState(code, stepStatus);
                                    notifyProgress(currentStep, stepStatus, null);
                                    prev = code;
                                }
                                state = 2;
                            }
                        }
                    } else if (stepStatus == 4) {
                        // A failed step's status 4 is saved and reported. state ends at 4, so the
                        // run closes with the error message.
                        if (state == 1) {
                            saveState(currentStep, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            state = 2;
                        }
                        state = 4;
                    }
                }
                // These end checks run on every pass. The loop sees a stop() only once control is
                // back here; the current step is then saved and reported with status 3 before the
                // stop message.
                if (state == 2) {
                    notifyCode(R.string.Sync_MessageFinish);
                    break;
                } else if (state == 3) {
                    saveState(currentStep, 3);
                    notifyProgress(currentStep, 3, null);
                    state = 2;
                    notifyCode(R.string.Sync_MessageStop);
                    break;
                } else if (state == 4) {
                    notifyCode(R.string.Sync_MessageError);
                    break;
                }
            }
            Date syncEnd = new Date();
        }

        result.code = 2;
        return result;
    }

    /**
     * Starts the full sync by calling start with action start, which doWork sends to doStartSync.
     */
    public UUID startSync() {
        return start("start");
    }

    /**
     * Only requests a stop. The run loops check state between steps, save status 3 for the current
     * step and send the stop message.
     */
    public void stop() {
        state = 3;
    }

    /**
     * Sends the given orders in three fixed steps, 1, 2 and 101, with no flag checks, using the
     * same loop as doStartSync. Unlike doStartSync, it does not log exceptions, and it sets
     * result.status to 2 or 4 to match the message sent. After a stop, result.status stays unset.
     */
    public CallResult doSendOrders(ArrayList<String> orders) {
        CallResult result = new CallResult();
        if (state != 1) {
            stepIndex = -1;

            state = 1;
            currentStep = 0;

            // A fresh dataSet and step list replace those of any earlier run.
            dataSet = new LabelList();
            steps = new ReceiptList();
            for (int code : new int[]{
                    1,
                    2,
                    101
            }) {
                Receipt item = new Receipt();
                item.number = code;
                steps.add(item);
            }

            int code;
            int prev = 0;
            while (true) {
                if (state == 1) {
                    if (currentStep == 0 || stepStatus == 2) {
                        if (stepIndex < steps.size() - 1) {
                            if (stepIndex >= 0 && prev == currentStep) {
                                saveState(currentStep, stepStatus);
                                notifyProgress(currentStep, stepStatus, null);
                            }
                            currentStep = steps.get(++stepIndex).number;
                            code = currentStep;
                            stepStatus = 1;
                            saveState(code, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            try {
                                runSendStep(currentStep, orders);
                            } catch (Exception ex) {
                                stepStatus = 4;
                            }
                            prev = code;
                        } else {
                            if (state == 1) {
                                if (prev == currentStep) {
                                    code = currentStep;
                                    saveState(code, stepStatus);
                                    notifyProgress(currentStep, stepStatus, null);
                                    prev = code;
                                }
                                state = 2;
                            }
                        }
                    } else if (stepStatus == 4) {
                        if (state == 1) {
                            saveState(currentStep, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            state = 2;
                        }
                        state = 4;
                    }
                }
                if (state == 2) {
                    result.status = 2;
                    notifyCode(R.string.Order_SendSuccessful);
                    break;
                } else if (state == 4) {
                    result.status = 4;
                    notifyCode(R.string.Order_SendFailed);
                    break;
                } else if (state == 3) {
                    saveState(currentStep, 3);
                    notifyProgress(currentStep, 3, null);
                    state = 2;
                    notifyCode(R.string.Sync_MessageStop);
                    break;
                }
            }
        }

        result.code = 2;
        return result;
    }

    /**
     * Wraps the list as the single argument that doWork casts back for doSendOrders.
     */
    public UUID sendOrdersAsync(ArrayList<String> orders) {
        Object[] arguments = new Object[]{
                orders
        };

        return start("startSendOrders", arguments);
    }

    /**
     * Same run as doSendOrders, differing only in step 101, which runSaveOrdersStep routes to
     * syncByKeys. It sends the same success and failure messages.
     */
    public CallResult doSaveOrdersAlone(ArrayList<String> orders) {
        CallResult result = new CallResult();
        if (state != 1) {
            stepIndex = -1;

            state = 1;
            currentStep = 0;

            dataSet = new LabelList();
            steps = new ReceiptList();
            for (int code : new int[]{
                    1,
                    2,
                    101
            }) {
                Receipt item = new Receipt();
                item.number = code;
                steps.add(item);
            }

            int code;
            int prev = 0;
            while (true) {
                if (state == 1) {
                    if (currentStep == 0 || stepStatus == 2) {
                        if (stepIndex < steps.size() - 1) {
                            if (stepIndex >= 0 && prev == currentStep) {
                                saveState(currentStep, stepStatus);
                                notifyProgress(currentStep, stepStatus, null);
                            }
                            currentStep = steps.get(++stepIndex).number;
                            code = currentStep;
                            stepStatus = 1;
                            saveState(code, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            try {
                                runSaveOrdersStep(currentStep, orders);
                            } catch (Exception ex) {
                                stepStatus = 4;
                            }
                            prev = code;
                        } else {
                            if (state == 1) {
                                if (prev == currentStep) {
                                    code = currentStep;
                                    saveState(code, stepStatus);
                                    notifyProgress(currentStep, stepStatus, null);
                                    prev = code;
                                }
                                state = 2;
                            }
                        }
                    } else if (stepStatus == 4) {
                        if (state == 1) {
                            saveState(currentStep, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            state = 2;
                        }
                        state = 4;
                    }
                }
                if (state == 2) {
                    result.status = 2;
                    notifyCode(R.string.Order_SendSuccessful);
                    break;
                } else if (state == 4) {
                    result.status = 4;
                    notifyCode(R.string.Order_SendFailed);
                    break;
                } else if (state == 3) {
                    saveState(currentStep, 3);
                    notifyProgress(currentStep, 3, null);
                    state = 2;
                    notifyCode(R.string.Sync_MessageStop);
                    break;
                }
            }
        }

        result.code = 2;
        return result;
    }

    /**
     * Starts doSaveOrdersAlone through doWork with action startSaveOrdersAsAlone.
     */
    public UUID saveOrdersAsAloneAsync(ArrayList<String> orders) {
        Object[] arguments = new Object[]{
                orders
        };

        return start("startSaveOrdersAsAlone", arguments);
    }

    /**
     * Runs the two stock steps, 304 then 310, through runStockStep with the same loop and no flag
     * checks. It reports Stock_StockSuccessful or Stock_StockFailed and sets result.status to
     * match.
     */
    public CallResult doStartStocks() {
        CallResult result = new CallResult();
        if (state != 1) {
            stepIndex = -1;

            state = 1;
            currentStep = 0;

            dataSet = new LabelList();
            steps = new ReceiptList();
            for (int code : new int[]{
                    304,
                    310
            }) {
                Receipt item = new Receipt();
                item.number = code;
                steps.add(item);
            }

            int code;
            int prev = 0;
            while (true) {
                if (state == 1) {
                    if (currentStep == 0 || stepStatus == 2) {
                        if (stepIndex < steps.size() - 1) {
                            if (stepIndex >= 0 && prev == currentStep) {
                                saveState(currentStep, stepStatus);
                                notifyProgress(currentStep, stepStatus, null);
                            }
                            currentStep = steps.get(++stepIndex).number;
                            code = currentStep;
                            stepStatus = 1;
                            saveState(code, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            try {
                                runStockStep(currentStep);
                            } catch (Exception ex) {
                                stepStatus = 4;
                            }
                            prev = code;
                        } else {
                            if (state == 1) {
                                if (prev == currentStep) {
                                    code = currentStep;
                                    saveState(code, stepStatus);
                                    notifyProgress(currentStep, stepStatus, null);
                                    prev = code;
                                }
                                state = 2;
                            }
                        }
                    } else if (stepStatus == 4) {
                        if (state == 1) {
                            saveState(currentStep, stepStatus);
                            notifyProgress(currentStep, stepStatus, null);
                            state = 2;
                        }
                        state = 4;
                    }
                }
                if (state == 2) {
                    result.status = 2;
                    notifyCode(R.string.Stock_StockSuccessful);
                    break;
                } else if (state == 4) {
                    result.status = 4;
                    notifyCode(R.string.Stock_StockFailed);
                    break;
                } else if (state == 3) {
                    saveState(currentStep, 3);
                    notifyProgress(currentStep, 3, null);
                    state = 2;
                    notifyCode(R.string.Sync_MessageStop);
                    break;
                }
            }
        }

        result.code = 2;
        return result;
    }

    /**
     * Starts doStartStocks through doWork with action startStocks.
     */
    public UUID startStocksAsync() {
        return start("startStocks");
    }

    @Override
    protected CallResult doWork(String action, UUID id, Object... arguments) {
        if (action.equals("start")) {
            return doStartSync();
        } else if (action.equals("startSendOrders")) {
            return doSendOrders((ArrayList<String>) arguments[0]);
        } else if (action.equals("startSaveOrdersAsAlone")) {
            return doSaveOrdersAlone((ArrayList<String>) arguments[0]);
        } else if (action.equals("startStocks")) {
            return doStartStocks();
        } else {
            // sneakyThrow never returns; the throw in front of the call only tells the compiler
            // that this branch ends.
            throw sneakyThrow(new Exception("Undefined method " + action));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase T, so the cast does no check and the exception passed in is thrown
        // unchanged, without wrapping.
        throw (T) thrown;
    }
}
