/*
 * Revalidates the desktop reached through the owning task's owner each time the watched component
 * moves.
 */
package com.evratia.corpus;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class RevalidateOnMove extends ComponentAdapter
{
    final OpenCorpusFrameTask owner;

    RevalidateOnMove(OpenCorpusFrameTask owner)
    {
        this.owner = owner;
    }

    public final void componentMoved(ComponentEvent e)
    {
        this.owner.owner.desktop.revalidate();
    }
}
