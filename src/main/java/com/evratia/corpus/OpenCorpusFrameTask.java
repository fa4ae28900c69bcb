package com.evratia.corpus;

import com.evratia.util.ProgressTask;

import java.io.File;

/**
 * The task of Main.openCorpusFrame. Its frame's listeners keep it: the lock file it made is
 * deleted when the frame closes.
 */
abstract class OpenCorpusFrameTask extends ProgressTask {
  final Main owner;
  File       lock = null;

  OpenCorpusFrameTask(Main owner)
  {
    this.owner = owner;
  }
}
