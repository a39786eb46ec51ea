/*
 * Lets an object add its own content when a diagnostic report is assembled.
 */
package app.report;

import android.net.Uri;

import java.util.ArrayList;

public interface ReportContributor {
    void prepareReport();
    void appendReport(StringBuilder reportBuilder, String pageSignatureText, ArrayList<Uri> attachmentUris);
}
