/*
 * Groups the report entries of one analytics session window with its start and end times, an
 * optional origin and a count of finished entries. Entries are linked back to their report both on
 * construction and on deserialization. Callers call incrementFinished as entries finish and poll
 * isComplete. toBytes builds a compact binary payload, while ReportSerializer writes and reads a
 * separate storage layout that also keeps creationTime and both counts, followed by the entry
 * list.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AnalyticsReport {
    public static final String TAG;
    public long creationTime;
    public String originName;
    public boolean hasOrigin;
    public int originCode;
    public int reportCount;
    public AtomicInteger finishedCount;
    public long startTime;
    public long endTime;
    public com.flurry.sdk.iq sessionInfo;
    public Map<Long, ReportEntry> reports;

    public AnalyticsReport(String originName, boolean hasOrigin, long startTime, long endTime, com.flurry.sdk.iq sessionInfo, Map<Long, ReportEntry> reports) {
        this.originName = originName;
        this.hasOrigin = hasOrigin;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sessionInfo = sessionInfo;
        this.creationTime = System.currentTimeMillis();
        this.reports = reports;
        if (this.reports != null) {
            // Each entry gets a back-reference to this report; reportCount is fixed at the map
            // size, so a null map gives 0 and the report counts as complete at once.
            Iterator iterator = reports.keySet().iterator();
            while (iterator.hasNext()) {
                ((ReportEntry) reports.get((Long) iterator.next())).report = this;
            }
            this.reportCount = reports.size();
        } else {
            this.reportCount = 0;
        }
        this.finishedCount = new AtomicInteger(0);
    }

    public final synchronized void incrementFinished() {
        this.finishedCount.incrementAndGet();
    }

    public final List<ReportEntry> getReportList() {
        // Returns a new ArrayList of the entries, or an immutable empty list when there is no map.
        return this.reports != null ? new ArrayList(this.reports.values()) : Collections.emptyList();
    }

    public final synchronized boolean isComplete() {
        // True once finishedCount reaches reportCount; with 3 entries it becomes true after the
        // third incrementFinished call and stays true after further calls.
        return this.finishedCount.intValue() >= this.reportCount;
    }

    public final byte[] toBytes() throws IOException {
        DataOutputStream dataOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Layout: sessionInfo.f as a short, the start and end times, the origin flag, then
            // code and name only if the flag is set, then the entry count and each entry.
            // writeShort keeps only the low 16 bits, so larger values wrap.
            dataOutputStream.writeShort(sessionInfo.f);
            dataOutputStream.writeLong(this.startTime);
            dataOutputStream.writeLong(this.endTime);
            dataOutputStream.writeBoolean(this.hasOrigin);
            if (this.hasOrigin) {
                dataOutputStream.writeShort(this.originCode);
                dataOutputStream.writeUTF(this.originName);
            }
            dataOutputStream.writeShort(this.reports != null ? this.reports.size() : 0);
            if (this.reports != null) {
                // Per entry: its key, its name and its attempt count, then each attempt's fields
                // in a fixed order that any reader must follow.
                for (Map.Entry entry : this.reports.entrySet()) {
                    ReportEntry reportEntry = (ReportEntry) entry.getValue();
                    dataOutputStream.writeLong(((Long) entry.getKey()).longValue());
                    dataOutputStream.writeUTF(reportEntry.name);
                    dataOutputStream.writeShort(reportEntry.attempts.size());
                    for (ReportAttempt attempt : reportEntry.attempts) {
                        dataOutputStream.writeShort(attempt.type);
                        dataOutputStream.writeLong(attempt.startTime);
                        dataOutputStream.writeLong(attempt.endTime);
                        dataOutputStream.writeBoolean(attempt.succeeded);
                        dataOutputStream.writeShort(attempt.statusCode);
                        dataOutputStream.writeShort(attempt.requestType.code);
                        // the error message is only written for non-2xx/3xx responses
                        if (!((attempt.statusCode >= 200 && attempt.statusCode < 400) || attempt.errorMessage == null)) {
                            byte[] bytes = attempt.errorMessage.getBytes();
                            dataOutputStream.writeShort(bytes.length);
                            dataOutputStream.write(bytes);
                        }
                        dataOutputStream.writeShort(attempt.retries);
                        // duration is narrowed to int here.
                        dataOutputStream.writeInt((int) attempt.duration);
                    }
                }
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            LogUtil.log(6, TAG, "Error when generating report", e);
            throw e;
        } finally {
            IoUtil.closeQuietly(dataOutputStream);
        }
    }

    public static final class ReportSerializer implements StreamSerializer {
        /**
         * Writes and reads the entry list that follows the report header, using
         * ReportEntry.Serializer for each element.
         */
        public ListSerializer<ReportEntry> reportSerializer = new ListSerializer(new ReportEntry.Serializer());


        @Override
        public final void write(OutputStream outputStream, Object obj) throws IOException {
            AnalyticsReport report = (AnalyticsReport)obj;
            if (outputStream != null && report != null) {
                DataOutputStream dataOutputStream = new ReportOutputStream(this, outputStream);
                // Unlike toBytes, this layout uses ints for the session value and origin code and
                // also stores creationTime, reportCount and finishedCount, so a stored report
                // comes back with its progress.
                dataOutputStream.writeLong(report.startTime);
                dataOutputStream.writeLong(report.creationTime);
                dataOutputStream.writeLong(report.endTime);
                dataOutputStream.writeInt(report.sessionInfo.f);
                dataOutputStream.writeBoolean(report.hasOrigin);
                dataOutputStream.writeInt(report.originCode);
                if (report.originName != null) {
                    dataOutputStream.writeUTF(report.originName);
                } else {
                    // A null origin name is stored as the empty string, so after read the
                    // originName is empty rather than null.
                    dataOutputStream.writeUTF("");
                }
                dataOutputStream.writeInt(report.reportCount);
                dataOutputStream.writeInt(report.finishedCount.intValue());
                // Flushing the wrapper before the list serializer writes to the raw stream keeps
                // the header bytes ahead of the list bytes.
                dataOutputStream.flush();
                this.reportSerializer.write(outputStream, report.getReportList());
            }
        }


        @Override
        public final Object read(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                return null;
            }
            DataInputStream dataInputStream = new ReportInputStream(this, inputStream);
            // Fields are read back in exactly the write order: start, creation and end times,
            // session value, origin flag, code and name, then the two counts.
            long readLong = dataInputStream.readLong();
            long readLong2 = dataInputStream.readLong();
            long readLong3 = dataInputStream.readLong();
            com.flurry.sdk.iq sessionInfo = com.flurry.sdk.iq.a(dataInputStream.readInt());
            boolean readBoolean = dataInputStream.readBoolean();
            int readInt = dataInputStream.readInt();
            String readUTF = dataInputStream.readUTF();
            int readInt2 = dataInputStream.readInt();
            int readInt3 = dataInputStream.readInt();
            // Built with a null map, which sets reportCount to 0 and a fresh counter; both are
            // then overwritten with the stored values.
            AnalyticsReport report = new AnalyticsReport(readUTF, readBoolean, readLong, readLong3, sessionInfo, null);
            report.creationTime = readLong2;
            report.originCode = readInt;
            report.reportCount = readInt2;
            report.finishedCount = new AtomicInteger(readInt3);
            List<ReportEntry> entries = this.reportSerializer.readList(inputStream);
            // Entries are re-linked to this report and keyed by their own id; if the list read
            // back is null, reports stays null.
            if (entries != null) {
                report.reports = new HashMap();
                for (ReportEntry entry : entries) {
                    entry.report = report;
                    report.reports.put(entry.id, entry);
                }
            }
            return report;
        }
    }

    static {
        // Uses the ReportManager class name, so this class logs under that tag.
        TAG = ReportManager.class.getName();
    }
}
