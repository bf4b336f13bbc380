/*
 * Renders a Throwable's full stack trace, including its cause chain, into a String by printing it
 * into a StringWriter.
 */
package app.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into log text.
 */
public class ExceptionFormatter {

    /**
     * The stack trace, with causes, as a String.
     */
    public static String format(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
