/*
 * Reads and writes rows of com_RangeCodeId as Job objects, with a Summary supplying the query
 * filters. Reads go through queryOrdered, fill and fromCursor, and fill drops rows that fromCursor
 * rejects. Writes go through toValues, which maps a Job onto column values and stamps ModiTime
 * with the current time. insert, update and delete call the underlying database object directly,
 * and update and delete match on RangeCodeCodeId, which the Job carries in its attempts field.
 */
package sk.alsato.tanzanit.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Job;
import sk.alsato.tanzanit.model3.JobList;
import sk.alsato.tanzanit.model3.Summary;

public class RangeCodeDao extends TableDao {

    public RangeCodeDao() {
        this(null);
    }

    public RangeCodeDao(TanzanitDatabase tanzanitDatabase) {
        super();
        super.setDatabase(tanzanitDatabase);
        tableName = "com_RangeCodeId";
        defaultOrder = "a.rowId";
    }

    public void onLoaded(JobList jobs) {
    }

    /**
     * Each positive count adds one integer equality. For example, countA 4 and countD 9 give
     * a.CodeId = 4 and a.RangeCodeCodeId = 9, while a count of zero or below adds nothing. A null
     * Summary returns an empty string.
     */
    public String buildWhere(Summary summary) {
        if (summary != null) {
            ArrayList<String> conditions = new ArrayList();
            if (summary.countA > 0) {
                conditions.add(String.format("a.CodeId = %d", summary.countA));
            }
            if (summary.countB > 0) {
                conditions.add(String.format("a.ValueId = %d", summary.countB));
            }
            if (summary.countC > 0) {
                conditions.add(String.format("a.MaxValueId = %d", summary.countC));
            }
            if (summary.countD > 0) {
                conditions.add(String.format("a.RangeCodeCodeId = %d", summary.countD));
            }
            // The conditions go to the inherited two-argument overload, whose result becomes the
            // WHERE text.
            return buildWhere(summary, conditions);
        }
        return "";
    }

    /**
     * Deletes by key with a bound argument instead of inlined text. It returns the number of rows
     * removed, which is 0 when no row has that key.
     */
    public int delete(Job job) {
        return database.getDatabase().delete(tableName, "RangeCodeCodeId = ?", new String[] {String.valueOf(job.attempts)});
    }

    public JobList query(Summary summary) {
        return queryOrdered(summary, defaultOrder);
    }

    public JobList queryOrdered(Summary summary, String order) {
        StringBuilder sql = new StringBuilder();
        // A non-empty customSelect replaces the default SELECT, and the WHERE and ORDER BY are
        // appended after it.
        sql.append(!TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName));
        String params = buildWhere(summary);
        String orderClause = TextUtil.isEmpty(order) ? null : order;
        if (!TextUtil.isEmpty(params)) {
            sql.append(String.format(" WHERE %s", params));
        }
        if (!TextUtil.isEmpty(orderClause)) {
            sql.append(String.format(" ORDER BY %s", orderClause));
        }
        JobList list = new JobList();
        fill(list, sql.toString());
        return list;
    }

    public void fill(JobList jobs, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The getCount check keeps the do-while, which reads before it advances, off an empty
            // cursor.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Job job = fromCursor(cursor);
                    // Rejected rows come back as null and are skipped, so the list holds only jobs
                    // that passed isEnabled.
                    if (job != null) {
                        jobs.add(job);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        onLoaded(jobs);
    }

    /**
     * toValues gets isNew true, so the key column is left out. SQLiteDatabase.insert returns the
     * new row id, or -1 on failure, and the value is narrowed to int here.
     */
    public int insert(Job job) {
        ContentValues values = toValues(job, true);
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    // The key column is only written for updates; inserts let the database assign it.
    public ContentValues toValues(Job job, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("CodeId", job.jobId);
        values.put("ValueId", job.retryCount);
        values.put("MaxValueId", job.priority);
        values.put("ValueCode", job.queueName);
        // ModiTime is always the time of conversion, and ServerTime falls back to now when the job
        // has no scheduled date.
        values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        values.put("ServerTime", TextUtil.formatDate(job.scheduled != null ? job.scheduled : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (!isNew) {
            values.put("RangeCodeCodeId", job.attempts);
        }
        return values;
    }

    // Returns null when the row does not form a valid record.
    public Job fromCursor(Cursor cursor) {
        Job job = new Job();
        // Each column is read only when it exists and is not NULL, so otherwise the Job field
        // keeps its default.
        int index = cursor.getColumnIndex("CodeId");
        if (index > -1 && !cursor.isNull(index)) {
            job.jobId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ValueId");
        if (index > -1 && !cursor.isNull(index)) {
            job.retryCount = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("MaxValueId");
        if (index > -1 && !cursor.isNull(index)) {
            job.priority = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ValueCode");
        if (index > -1 && !cursor.isNull(index)) {
            job.queueName = cursor.getString(index);
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            // ServerTime is read back into scheduled, so a job that goes through toValues and back
            // keeps its scheduled date.
            job.scheduled = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("RangeCodeCodeId");
        if (index > -1 && !cursor.isNull(index)) {
            // attempts receives the key column, and update and delete later match on that same
            // value.
            job.attempts = cursor.getInt(index);
        }
        if (job.isEnabled()) {
            return job;
        }
        return null;
    }

    /**
     * Writes every mapped column, the key included, to rows whose RangeCodeCodeId equals
     * job.attempts, and returns the number of rows changed.
     */
    public int update(Job job) {
        ContentValues values = toValues(job, false);
        return database.getDatabase().update(tableName, values, "RangeCodeCodeId = ?", new String[] {String.valueOf(job.attempts)});
    }
}
