/*
 * Background task that runs the external tool as a process and loads its output as the new corpus.
 * With standard streams, the corpus is written to the process's input on its own thread and the
 * result is parsed from its output. Otherwise the corpus goes to a temp file, and $in and $out in
 * the command are replaced by temp file paths. The result is then read from the out file after the
 * process exits. The error stream, and the output when it is not parsed, are copied to the text
 * area on helper threads; a non-zero exit code discards the result.
 */
package com.evratia.corpus;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.gui.ColoredTextArea;
import com.evratia.gui.ProgressDialog;
import com.evratia.tiger.CorpusDocument;
import com.evratia.util.BackgroundTask;
import com.evratia.xml.XMLWriter;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ToolRunnerTask extends BackgroundTask
{
    /**
     * Guards process and lets cancel wait until startProcess has set it.
     */
    private final Object lock = new Object();
    private Process process = null;

    final ToolRunner runner; 
    private final String corpusName;
    private final StringBuffer status;
    private final CorpusDocument corpus;
    private final ProgressDialog pm;
    private final ColoredTextArea textArea;
    
    ToolRunnerTask(ToolRunner runner, String corpusName, StringBuffer status, CorpusDocument corpus, ProgressDialog pm, ColoredTextArea textArea)
    {
        this.runner = runner; 
        this.corpusName = corpusName;
        this.status = status;
        this.corpus = corpus;
        this.pm = pm;
        this.textArea = textArea;
    
    }

    @Override
    public final String getDescription()
    {
        return "Processing " + corpusName;
    }

    /**
     * When outputPipeUsed is true, the process output is left for the corpus parser instead of
     * being copied to the text area.
     */
    private void startProcess(String cmd, final boolean outputPipeUsed) throws IOException
    {
        synchronized (lock) {
            process = Runtime.getRuntime().exec(cmd);
            // Wakes a cancel call that is waiting for the process to exist.
            lock.notifyAll();
        }

        // Read the error stream.
        (new Thread(new Runnable() {
                public final void run()
                {
                    try {
                        // Draining the error stream on its own thread keeps the tool from blocking
                        // on a full pipe; the text appears in red.
                        InputStream in = process.getErrorStream();
                        int c;
                        while ((c = in.read()) != -1) {
                            textArea.append(String.valueOf((char) c), Color.red);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        )).start();

        // Read the output stream - only if we don't use it to
        // read the corpus.
        if (!outputPipeUsed) {
            (new Thread(new Runnable() {
                    public final void run()
                    {
                        try {
                            InputStream in = process.getInputStream();
                            int c;
                            while ((c = in.read()) != -1) {
                                textArea.append(String.valueOf((char) c), Color.black);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            )).start();
        }
    }

    @Override
    protected final void run(RangeListener listener) throws Exception
    {
        File dataFile    = null;
        File outDataFile = null;

        try {
            InputStream dataStream;

            String command = this.runner.tool.getCommand();

            if (this.runner.tool.usesStandardStreams()) {
                // Write the corpus to the tool's standard input stream
                // in a separate thread.
                startProcess(command, true);

                // The corpus is written on another thread because this one must read the tool's
                // output at the same time. Otherwise both sides could block on full pipes.
                final XMLWriter outputStream = new XMLWriter(new BufferedOutputStream(process.getOutputStream()));
                (new Thread(new Runnable() {
                        public final void run()
                        {
                            try {
                                corpus.writeXml(outputStream);
                            } catch (Exception ex) {
                                textArea.append("An error occurred while writing the corpus:\n" + ex.toString());
                            } finally {
                                // Closing the stream tells the tool that its input has ended.
                                outputStream.close();
                            }

                            if (outputStream.checkError()) {
                                textArea.append("An I/O error occurred while writing the corpus.");
                            }
                        }
                    }
                )).start();
                dataStream = process.getInputStream();

            } else {
                // Write the corpus to a temporary file.
                dataFile    = File.createTempFile("corpus", ".xml");
                outDataFile = File.createTempFile("corpus", ".xml");
                // Example: a command "tool $in $out" becomes "tool" followed by the absolute paths
                // of the two temp files.
                command = command.replace("$in",  dataFile.getAbsolutePath());
                command = command.replace("$out", outDataFile.getAbsolutePath());

                listener.handle(new RangeEvent(this, "Writing corpus...", 0, 0, 0));
                // status is changed in place because ToolRunner holds the same buffer for its
                // error message.
                status.replace(0, status.length(), "writing the corpus to a temporary file");
                XMLWriter stream = new XMLWriter(dataFile);

                try {
                    corpus.writeXml(stream);
                } finally {
                    stream.close();
                }
                if (stream.checkError()) {
                    throw new IOException("Unexpected I/O error");
                }

                status.replace(0, status.length(), "running " + this.runner.tool.getName());
                listener.handle(new RangeEvent(this, "Processing corpus...", 0, 0, 0));
                startProcess(command, false);
                status.replace(0, status.length(), "waiting for " + this.runner.tool.getName());
                // Waits for exit before opening the out file, since the tool writes it while
                // running.
                process.waitFor();

                dataStream = new FileInputStream(outDataFile);
            }

            // Parse the file or the output of the tool.
            status.replace(0, status.length(), "reading the processed corpus");
            this.runner.result = CorpusLoader.load(new BufferedInputStream(dataStream),
                "processed corpus", pm, listener, true);
            listener.handle(new RangeEvent(this, "Waiting for tool to finish...", 0, 0, 0));
            status.replace(0, status.length(), "waiting for " + this.runner.tool.getName());
            // In file mode the process has already exited, so this returns at once; in stream mode
            // it waits after the output has been parsed.
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                this.runner.result = null;
            }
        } finally {
            // Both temp files are removed whether the run succeeded or threw.
            if (dataFile != null) {
                dataFile.delete();
            }
            if (outDataFile != null) {
                outDataFile.delete();
            }
        }
    }

    @Override
    public final void cancel()
    {
        try {
            synchronized (lock) {
                while (process == null) {
                    lock.wait();
                }
            }
            process.destroy();
        } catch (InterruptedException ex) {
            // Do nothing here: If we do not seem to have a
            // process we'll just never execute and never
            // produce a result
        }
    }
}
