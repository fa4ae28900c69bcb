/*
 * Runs an external tool over a corpus inside a progress dialog and returns the corpus the tool
 * produced, or null when it failed. A ToolRunnerTask does the work, writing the result field and
 * rewriting the shared status buffer as it goes. After the dialog returns, a success or failure
 * message is shown with any captured tool output. If the run threw, the error message names the
 * step last recorded in status.
 */
package com.evratia.corpus;

import com.evratia.gui.ColoredTextArea;
import com.evratia.gui.Dialogs;
import com.evratia.gui.ProgressDialog;
import com.evratia.tiger.CorpusDocument;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public final class ToolRunner
{
    ExternalTool tool;
    /**
     * Set by ToolRunnerTask; it stays null after a non-zero exit code or an error.
     */
    transient CorpusDocument result;

    public ToolRunner(ExternalTool tool)
    {
        this.tool   = tool;
    }

    /**
     * Synchronized so that concurrent calls on one runner do not overwrite each other's result.
     */
    public final synchronized CorpusDocument run(Component parent, CorpusDocument corpus, String corpusName)
    {
        ColoredTextArea textArea = new ColoredTextArea(0);
        JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(300, 200));

        StringBuffer status = new StringBuffer("starting " + tool.getCommand());

        try {
            ProgressDialog pm = new ProgressDialog(parent, 0);

            pm.run(new ToolRunnerTask(this, corpusName, status, corpus, pm, textArea), scrollPane);

            String message;
            Object[] body;

            if (result != null) {
                message = "'" + tool.getName() + "' exited successfully.";
            } else {
                message = "'" + tool.getName() + "' exited with a non-zero exit code. Output will be discarded.";
            }

            // The output pane is shown only when the tool wrote something to it.
            if (textArea.getText().length() == 0) {
                body = new Object[] { message };
            } else {
                body = new Object[] { message, "Output from " + tool.getName() + ":",
                                      scrollPane };
            }

            Dialogs.showMessageDialog
                (parent,
                   new Object[] { body },
                 this.tool.getName(),
                   result != null
                    ? JOptionPane.INFORMATION_MESSAGE
                    : JOptionPane.ERROR_MESSAGE);
        } catch (ThreadDeath t) {
            // ThreadDeath is rethrown so the thread actually stops instead of being reported as a
            // tool error.
            throw t;
        } catch (Throwable t) {
            // Unwraps to report the exception the task itself threw.
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException) t).getTargetException();
            }
            // Cleared so the caller gets null after any error.
            result = null;

            String header = "An error occurred while " + status + ":";
            Object[] body;

            if (textArea.getText().length() == 0) {
                body = new Object[] { header, t.toString() };
            } else {
                body = new Object[] {
                    header, t.toString(),
                    " ",
                    "Output from " + tool.getName() + ":", scrollPane
                };
            }

            Dialogs.showErrorDialog(parent, body);
        }
        return result;
    }
}
