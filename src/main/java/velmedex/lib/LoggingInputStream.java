/*
 * Wraps an InputStream and counts the bytes delivered through both read methods, not counting the
 * -1 end-of-stream result; getTotalRead reports the running total as a Long.
 */
package velmedex.lib;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class LoggingInputStream extends InputStream
{
    private long	     totalRead = 0;
    private @NotNull InputStream inputStream;

    public LoggingInputStream( @NotNull InputStream i)
                             { inputStream = i; }

    // IF YOU CHANGE read(byte[],int,int)YOU MUST CHANGE read()!!!!!!!
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        // InputStream's inherited read(byte[]) calls this method, so bytes read that way are
        // counted too.
        int read = inputStream.read(b, off, len);
        if (read != -1) // end of stream
            totalRead += read;
        return read;
    }

    public int read() throws IOException {
        int read = inputStream.read();
        if (read != -1) // end of stream
            totalRead++;
        return read;
    }

    public void close() throws IOException {
        inputStream.close();
    }

    public Long getTotalRead()
                             { return Long.valueOf(totalRead); }
}
