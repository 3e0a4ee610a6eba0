/*
 * Wires feature callbacks: register hands e_2.a one lambda per e_2.b_2 entry (CrashReport,
 * ErrorReport, AnrReport), and each lambda passes its boolean to a handler that enables the
 * matching reporter only when it is true; a false value turns nothing off.
 */
package crashreporting;

import com.facebook.internal.e_2;
import com.facebook.r_2;

import anr.AnrHandler;
import crashreport.CrashHandler;
import crashshield.CrashShieldHandler;
import errorreport.ErrorReportHandler;
import threadcheck.ThreadCheckHandler;

// Turns on the crash, error and ANR reporting handlers for the features that are enabled.
public final class CrashReporting {
    private CrashReporting() {}

    public static final CrashReporting INSTANCE = new CrashReporting();

    public static final void register() {
        // Returning early when r_2.q() is false means no callback is handed to e_2.a at all.
        if (!r_2.q()) {
            return;
        }
        e_2 featureManager = e_2.a;
        e_2.a(e_2.b_2.CrashReport, enabled -> {
            handleCrashReport(enabled);
        });
        e_2.a(e_2.b_2.ErrorReport, enabled -> {
            handleErrorReport(enabled);
        });
        e_2.a(e_2.b_2.AnrReport, enabled -> {
            handleAnrReport(enabled);
        });
    }

    private static final void handleCrashReport(boolean enabled) {
        if (enabled) {
            CrashHandler.Companion.enable();
            e_2 featureManager = e_2.a;
            // CrashShield and ThreadCheck are looked up through e_2.g only inside the enabled
            // crash branch, so a false crash flag leaves them off too; ExceptionAnalyzer is
            // enabled before CrashShieldHandler.
            if (e_2.g(e_2.b_2.CrashShield)) {
                ExceptionAnalyzer.enable();
                CrashShieldHandler.enable();
            }
            if (e_2.g(e_2.b_2.ThreadCheck)) {
                ThreadCheckHandler.enable();
            }
        }
    }

    private static final void handleErrorReport(boolean enabled) {
        if (enabled) {
            ErrorReportHandler.enable();
        }
    }

    private static final void handleAnrReport(boolean enabled) {
        if (enabled) {
            AnrHandler.enable();
        }
    }
}
