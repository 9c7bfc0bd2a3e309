/*
 * Writes timestamped log lines to a file, echoes them to standard output, and rotates the file by
 * size. The constructor opens the file at its end. error, notify and debug build a line and hand
 * it to writeLogLine; debug does this only after setDebug(true). writeLogLine writes the line and
 * rotates once the length passes the limit. Every public method is synchronized on the instance,
 * so writes and rotation from several threads do not interleave.
 */
package zennovik.cti.jcom.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CTILog {
    private boolean bIsDebug = false;
    private RandomAccessFile logFile = null;
    private String  logFileName = null;
    /**
     * Compared against the file length after each write; because the field is an int,
     * setMaxLogSize cannot raise the cap above Integer.MAX_VALUE bytes.
     */
    private int     MAXLOGFILESIZE  = 2052915200; //2GB
    private int     MAXLOGCOUNT     = 10;

    public CTILog(String fname)
    {
        try {
            logFileName = fname;
            logFile = new RandomAccessFile(logFileName, "rw");
            // Seeking to the current length makes new lines append to an existing log instead of
            // overwriting it.
            logFile.seek(logFile.length());
        }
        catch(Exception ex)
        {
            System.out.println("Can not create log file" + ex.getMessage());
        }
    }

    public synchronized void close()
    {
        try {
            logFile.close();
        }
        catch(Exception x)
        {

        }
    }

    public synchronized void setDebug(boolean f)
    {
        bIsDebug = f;
    }

    public synchronized void setMaxLogSize(int size)
    {
        MAXLOGFILESIZE = size;
    }

    public synchronized void setMaxLogCount(int cnt)
    {
        MAXLOGCOUNT = cnt;
    }

    public synchronized void error(String module, String desc, String err)
    {
        String str = getDateString() + " ERR: " + module + ": " + desc + ": " + err;
        System.out.println(str);
        writeLogLine(str);
    }

    public synchronized void debug(String module, String desc)
    {
        if(bIsDebug)
        {
            String str = getDateString() + " DBG: " + module + ": " + desc;
            System.out.println(str);
            writeLogLine(str);
        }
    }

    public synchronized void notify(String module, String desc)
    {
        String str  = getDateString() + " INF: " + module + ": " + desc;
        System.out.println(str);
        writeLogLine(str);
    }

    private String getDateString()
    {
        Date dt = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return formatter.format(dt);
    }

    private void writeLogLine(String item)
    {
        try {
            // Each line ends in CRLF and is encoded with the platform default charset; any I/O
            // failure here is silently dropped.
            logFile.write((item + "\r\n").getBytes());
            // rotate: name.(n-2) -> name.(n-1), ..., name -> name.0
            if(logFile.length() > MAXLOGFILESIZE)
            {
                logFile.close();
                try {
                    // With MAXLOGCOUNT 10, name.9 is deleted first, then name.8 becomes name.9,
                    // and so on down until name.0 becomes name.1, and finally name itself becomes
                    // name.0.
                    for (int i = MAXLOGCOUNT -1 ; i >= 0; i--)
                    {
                        File fnew = new File(logFileName + "." + i);
                        if(i == (MAXLOGCOUNT -1))
                            if(fnew.exists()) fnew.delete();

                        if(i > 0)
                            new File(logFileName + "." + (i-1)).renameTo(fnew);
                        else
                            new File(logFileName).renameTo(fnew);
                    }
                }
                catch (Exception x)
                {
                    System.out.println("Exception : " + x.getMessage());
                }
                // Removes the base file if its rename failed, so the reopened file starts empty.
                new File(logFileName).delete();
                logFile = new RandomAccessFile(logFileName, "rw");
            }
        }
        catch (Exception x)
        {

        }
    }

}
