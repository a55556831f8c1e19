/*
 * Writes log entries to files on a background thread. log stamps each entry with the caller's time
 * and queues it, starting the worker thread on first use. The worker takes records in order and
 * hands each one to writeEntry. writeEntry opens a file when none is open, naming it from the
 * namer and first deleting files in logDir that the filter finds expired, then appends the
 * formatted line. LogFile holds the open writer, and LogWorker holds the queue and thread state.
 */
package us.zaltemex.common.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public class FileLogWriter
{
    private OldFileFilter filter;
    private LogFormatter formatter;
    private String logDir;
    private LogFileNamer namer;
    private volatile LogWorker worker;
    private LogFile logFile;

    public void log(int level, String tag, String msg)
    {
        // Taken here, before queuing, so each line shows when it was logged rather than when the
        // worker wrote it.
        long timeMillis = System.currentTimeMillis();

        if (!worker.isStarted()) {
            worker.start();
        }

        worker.enqueue(new LogRecord(timeMillis, level, tag, msg));
    }

    private void writeEntry(long timeMillis, int level, String tag, String msg)
    {
        // The file is chosen once and then kept; the name check is repeated under the class lock
        // so only one caller opens it.
        if (logFile.getFileName() == null) {
            synchronized (FileLogWriter.class)
            {
                if (logFile.getFileName() == null)
                {
                    // The name uses the current time, not the record's time.
                    String fileName = namer.buildFileName(level, System.currentTimeMillis());
                    if ((fileName == null) || (fileName.trim().length() == 0)) {
                        // This exception is not caught in LogWorker.run, so it ends the worker
                        // thread.
                        throw new IllegalArgumentException("File name should not be empty.");
                    }

                    if (logFile.isOpened()) {
                        logFile.close();
                    }

                    // Pruning runs only when a new file is opened.
                    deleteExpiredFiles();
                    if (!logFile.open(fileName)) {
                        // The entry is dropped; fileName stays null, so the next entry tries to
                        // open a file again.
                        return;
                    }
                }
            }
        }

        String line = formatter.format(timeMillis, level, tag, msg).toString();
        logFile.writeLine(line);
    }

    private void deleteExpiredFiles()
    {
        // listFiles returns null when the directory is missing or unreadable.
        File[] listFiles = new File(logDir).listFiles();
        if (listFiles == null) {
            return;
        }

        for (File f : listFiles) {
            if ((f != null) && (this.filter.isExpired(f))) {
                f.delete();
            }
        }
    }

    private class LogFile
    {
        private File file;
        private String fileName;
        private BufferedWriter writer;
        FileLogWriter owner;

        boolean isOpened()
        {
            return this.writer != null;
        }

        String getFileName()
        {
            return this.fileName;
        }

        /**
         * Creates the parent directories and the file when they are missing, then opens the file
         * for appending so earlier content is kept. On any failure the name and file are cleared
         * and false is returned.
         */
        boolean open(String name)
        {
            fileName = name;
            file = new File(this.owner.logDir, name);
            if (!file.exists()) {
                try
                {
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    fileName = null;
                    file = null;
                    return false;
                }
            }
            try
            {
                writer = new BufferedWriter(new FileWriter(file, true));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                fileName = null;
                file = null;
                return false;
            }

            return true;
        }

        boolean close()
        {
            if (writer != null) {
                try
                {
                    this.writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return false;
                }
                finally
                {
                    // Cleared even if close throws, so the file can be reopened afterwards.
                    this.writer = null;
                    fileName = null;
                    file = null;
                }
            }
            return true;
        }

        void writeLine(String line) {
            try {
                this.writer.write(line);
                this.writer.newLine();
                // Flushing after each line gets it into the file at once; write errors are
                // ignored.
                this.writer.flush();
            } catch (IOException e) {
            }
        }
    }

    private class LogWorker implements Runnable
    {
        private BlockingQueue<LogRecord> queue;
        FileLogWriter owner;
        private volatile boolean started;

        void enqueue(LogRecord r)
        {
            try {
                // put blocks while a bounded queue is full; if the thread is interrupted, the
                // record is lost.
                queue.put(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean isStarted()
        {
            synchronized (this) {
                return started;
            }
        }

        void start()
        {
            synchronized (this) {
                // Both steps run under the worker's monitor, which is the same monitor isStarted
                // reads under.
                new Thread(this).start();
                this.started = true;
            }
        }

        @Override
        public void run()
        {
            try {
                while (true) {
                    LogRecord record = queue.take();
                    if (record == null) {
                        break;
                    }
                    owner.writeEntry(record.timeMillis, record.level, record.tag, record.msg);
                }
            } catch (InterruptedException e)
            {
                // Clearing the flag lets the next log call start a fresh thread.
                e.printStackTrace();
                synchronized (this)
                {
                    started = false;
                }
            }
        }
    }

    private static class LogRecord {
        long timeMillis;
        int level;
        String tag;
        String msg;

        LogRecord(long timeMillis, int level, String tag, String msg) {
            this.timeMillis = timeMillis;
            this.level = level;
            this.tag = tag;
            this.msg = msg;
        }
    }
}
