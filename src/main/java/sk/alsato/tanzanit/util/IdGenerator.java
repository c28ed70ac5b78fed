package sk.alsato.tanzanit.util;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao.CodeValueDao;
import sk.alsato.tanzanit.dao.RangeCodeDao;
import sk.alsato.tanzanit.model3.Account;
import sk.alsato.tanzanit.model3.Job;
import sk.alsato.tanzanit.model3.Profile;
import sk.alsato.tanzanit.model3.Summary;

public class IdGenerator {

    /**
     * Returns 0 when sourceType has no configuration. Otherwise it returns the new retry count of
     * the first runnable job, or a fresh negative local id.
     */
    public static int nextId(String sourceType) {
        // 1. Ziskam informacie o konfiguracii
        CodeValueDao dao = new CodeValueDao();
        Profile filter = new Profile();
        filter.avatar = sourceType;
        Account setup = dao.findFirst(filter);

        if (setup != null) {
            // 2. Skusim naplanovanu ulohu
            RangeCodeDao sourceDao = new RangeCodeDao();
            Summary example = new Summary();
            example.countA = setup.quota;
            Iterable<Job> jobs = sourceDao.query(example);
            int id = 0;
            for (Job job : jobs) {
                // Only a job whose retryCount is still below its priority is used. The count is
                // raised before the update, so an id taken here is at least 1.
                if (job.retryCount < job.priority) {
                    job.retryCount++;
                    job.update();
                    id = job.retryCount;
                    break;
                }
            }

            // 3. Skusim lokalny sequence
            if (id == 0) {
                // The column and table names come from the setup record; SQL cannot bind
                // identifiers, so they are formatted into the text.
                String sql = String.format("SELECT MIN(%s) FROM %s",
                        setup.displayName, setup.secretHint);
                int min = TanzanitDatabase.instance.queryInt(sql, null);
                // Local ids count down below the current minimum: -5 gives -6, and a minimum of 0
                // or more gives -1.
                id = min < 0 ? min - 1 : -1;
            }

            return id;
        } else {
            return 0;
        }
    }
}
