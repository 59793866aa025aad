/*
 * Logs the stack trace of every uncaught exception through AppUtils.logError, then passes the
 * exception on to the default handler captured at construction. install() runs
 * BandController.authenticate only while MainService.isBillingBound is false, sets that flag, and
 * registers one reporter as the default handler.
 */
package unnamed;

import evmero.mibandmaster.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter() {
        // This is read before install replaces the default, so chaining reaches the earlier
        // handler.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        AppUtils.logError("stacktrace: " + stacktrace);
        previousHandler.uncaughtException(t, e); // chain ups
    }

    public static void install() {
        if (!MainService.isBillingBound) {
            BandController.authenticate();

            boolean authError = false;
            if (authError) {
                RequestSender.offset = 1;
            }
        }

        MainService.isBillingBound = true;

        // Skipping when a reporter is already installed stops one reporter chaining to another and
        // logging each crash twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }
}
