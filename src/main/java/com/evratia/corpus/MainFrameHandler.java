package com.evratia.corpus;

import com.evratia.util.ProgressTask;

import java.io.File;

/**
 * The task of Main.openCorpusFrame. Its frame's listeners keep it: the lock file it made is
 * deleted when the frame closes.
 */
abstract class MainFrameHandler extends ProgressTask {
  final Main owner;
  File       lock = null;

  MainFrameHandler(Main owner)
  {
    this.owner = owner;
  }
}
