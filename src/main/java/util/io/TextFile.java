/*
 * Reads a file's whole contents as text and writes a string to it, using the reader and writer
 * that FileInfo supplies. Reading goes through the static Reader overload. That overload ends
 * every line with "\n". The InputStream overload wraps its stream and hands it on to the Reader
 * overload.
 */
package util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

import util.app.Application;


public final class TextFile extends FileInfo {

    private static final long serialVersionUID = 1L;



    public TextFile(@NotNull Application app) {
        super(app);
    }


    public TextFile(@NotNull TextFile other) {
        super(other);
    }



    public TextFile(@NotNull Application app, @NotNull File file) {
        super(app, file);
    }


    public TextFile(@NotNull TextFile other, @NotNull String extension) {
        super(other, extension);
    }


    /**
        @return All of the text in lines (after reading of file)
    */
    public @NotNull String readlines() throws IOException {
        return readlines(getReader());
    }


    @Deprecated
    public static @NotNull String readlines(@NotNull InputStream in) throws IOException {
        // With no charset given, InputStreamReader uses the platform default charset. Closing the
        // reader also closes the caller's stream.
        try (Reader r = new InputStreamReader(in)) {
            return readlines(r);
        }
    }


    public static @NotNull String readlines(@NotNull Reader reader) throws IOException {
        StringBuilder buf = new StringBuilder();
        try (BufferedReader br = new BufferedReader(reader)) {
            String str = br.readLine();
            while (str!=null) {
                // readLine strips line terminators, so "\n" is added back after every line,
                // including an unterminated last one. Empty input yields "".
                buf.append(str).append("\n");
                str = br.readLine();
            }
        }
        return buf.toString();
    }


    /**
        Writes string to file.

        @param str
                A string to write to file.
    */
    public void writelines(String str) throws IOException {
        try (PrintWriter out = new PrintWriter(getWriter())) {
            out.print(str);
            // PrintWriter hides IOExceptions, so checkError, which also flushes, is the only way
            // to see a failed write.
            if (out.checkError()) {
                throw new IOException("Error writing to file");
            }
        }
    }


    @Override
    public @NotNull String toString() {
        // The field is read once so the null check and the uses below see the same reference.
        File myfile = file;
        if (myfile==null) {
            return "TextFile[null]";
        }
        return "TextFile[" + myfile.getPath() + "," + myfile.getName() + "," + myfile.getAbsolutePath() + ","
            + getDir(myfile) + "]";
    }
}
