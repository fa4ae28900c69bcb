package com.evratia.corpus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Tests that start the program in login mode, on its login panel, and close it afterwards.
 */
public abstract class LoginModeCase {

    @Rule
    public Timeout timeout = Timeout.seconds(120);

    Program program;

    @Before
    public void startProgram() throws Exception {
        program = new Program(true);
        program.loadCorpus(null);
    }

    @After
    public void closeProgram() throws Exception {
        program.close();
    }
}
